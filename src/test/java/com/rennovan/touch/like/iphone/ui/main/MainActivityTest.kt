/*
 * Robolectric tests that drive MainActivity and SplashActivity through clicks, intents, dialog
 * buttons and lifecycle steps, then check the page shown, the drawer colours, dialogs, toasts, the
 * activities launched and MainService starts and stops, all read from the application's shadow
 * queues. main() sets the overlay permission before the activity is built, because opening the
 * home page already reacts to it. drain() empties the queues left by opening, so a later
 * nextStarted… call returns only what the tap under test caused. The launch counter under
 * KEY_LAUNCH_COUNT is shared through pref() by the splash tests and the rate prompt tests.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.pref
import com.rennovan.touch.like.iphone.settle
import com.rennovan.touch.like.iphone.ui.display.DisplayActivity
import com.rennovan.touch.like.iphone.ui.splash.SplashActivity
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.rennovan.touch.like.iphone.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use fetches the shadow again instead of holding one from construction.
     */
    private val sh get() = shadowOf(app)
    /**
     * The link that both the share text and the rate intent must equal exactly.
     */
    private val store = "https://play.google.com/store/apps/details?id=" + app.packageName
    private val key = "KEY_LAUNCH_COUNT"

    /**
     * setup() takes the activity through create, start, post-create, resume and visible before
     * returning the instance.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)) =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun main(overlay: Boolean = true, intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        // Must run before the build: homeWithoutOverlayAsksForIt shows that the overlay check
        // happens while the activity opens.
        ShadowSettings.setCanDrawOverlays(overlay)
        return open(MainActivity::class.java, intent)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling after the click runs any work the click posted to the main looper before the test
     * asserts.
     */
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); idle() }
    /**
     * Each loop pops queued intents until the queue returns null; the bodies are empty on purpose.
     */
    private fun drain() { while (sh.nextStartedActivity != null); while (sh.nextStartedService != null); }
    /**
     * Returns false for a null intent or a missing component, so an empty queue fails the
     * assertTrue calls instead of throwing.
     */
    private fun isMainService(i: Intent?) = i?.component?.className == MainService::class.java.name

    /**
     * The selected drawer entry is drawn in colorAccent and the other in colorWhite, and the
     * fragment in flContainer must match the page; the !! fails the test if no fragment is
     * attached.
     */
    private fun assertPage(a: MainActivity, title: Int, home: Boolean) {
        fun color(on: Boolean) = ContextCompat.getColor(a, if (on) R.color.colorAccent else R.color.colorWhite)
        fun text(id: Int) = a.findViewById<TextView>(id)
        assertEquals(a.getString(title), text(R.id.tvTitle).text.toString())
        assertEquals(color(home), text(R.id.tvHome).currentTextColor)
        assertEquals(color(!home), text(R.id.tvMoreApps).currentTextColor)
        val f = a.supportFragmentManager.findFragmentById(R.id.flContainer)!!
        assertEquals(if (home) HomeFragment::class.java else MoreAppsFragment::class.java, f.javaClass)
    }

    @Test
    fun drawerSwitchesPagesAndBackReturnsHome() {
        // With the flag on, the More Apps drawer entry is shown; the second test shows it GONE
        // when the flag is off.
        pref().isMoreApps = true
        val a = main()
        assertPage(a, R.string.home, true)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvMoreApps).visibility)
        a.tap(R.id.tvMoreApps)
        assertPage(a, R.string.more_apps, false)
        waitUntil { a.findViewById<View>(R.id.tvMessage).visibility == View.VISIBLE } // no database: its read is cancelled
        // Back from the More Apps page switches to the home page rather than leaving the activity.
        a.onBackPressed(); idle()
        assertPage(a, R.string.home, true)
    }

    @Test
    fun pageExtraOpensMoreAppsAndMoreAppsEntryHiddenWhenOff() {
        // Page position 1 selects the More Apps page directly when the activity opens.
        val a = main(intent = Intent(app, MainActivity::class.java).putExtra(AppConstant.EXTRA_PAGE_POSITION, 1))
        assertPage(a, R.string.more_apps, false)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvMoreApps).visibility)
        settle() // MoreAppsFragment fetches on Anko's one worker thread
    }

    @Test
    fun ratePromptFromFifthLaunchUntilRated() {
        // Neither count shows a prompt: 4 is below the threshold of 5, and -1 marks the app as
        // already rated.
        for (count in listOf(4L, -1L)) {
            pref().setLong(key, count); main()
            assertNull("count $count", ShadowAlertDialog.getLatestAlertDialog())
        }
        pref().setLong(key, 5); main()
        val first = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(first.isShowing)
        // The negative button puts the count back to 0; the default of 9 tells a stored 0 apart
        // from a missing key.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        assertEquals(0L, pref().getLong(key, 9))
        // Drained so that the first started activity read at the end is the store link and not
        // something opened with the page.
        pref().setLong(key, 7); val a = main(); drain()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button stores -1, which stops later prompts, and opens the store page with
        // ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(-1L, pref().getLong(key, 9))
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(store, view.dataString)
    }

    @Test
    fun splashCountsLaunchesUntilRated() {
        // Starting from no stored value, two splash launches leave the count at 2.
        open(SplashActivity::class.java); open(SplashActivity::class.java)
        assertEquals(2L, pref().getLong(key, 0))
        // Once the count is -1, a further launch leaves it unchanged.
        pref().setLong(key, -1); open(SplashActivity::class.java)
        assertEquals(-1L, pref().getLong(key, 0))
    }

    @Test
    fun splashLeftBeforeItsDelayOpensNothing() {
        // The splash is destroyed at once; idling the looper for 5 seconds runs any delayed work,
        // and nothing may be launched.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(sh.nextStartedActivity)
    }

    @Test
    fun shareAndRateUsOpenTheStoreLink() {
        // Drained so the share chooser is the next started activity.
        val a = main(); drain()
        a.tap(R.id.tvShareThisApp)
        val chooser = sh.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Uses the deprecated untyped getParcelableExtra; the SEND intent sits inside the chooser
        // under EXTRA_INTENT.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT))
        a.tap(R.id.tvRateUs)
        val rate = sh.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(store, rate.dataString)
    }

    @Test
    fun resetChangesClearsPrefsAndRestartsService() {
        pref().isMoreApps = true
        val a = main(); drain()
        // Reset clears stored preferences such as isMoreApps, then restarts MainService: first a
        // stop, then a start.
        a.tap(R.id.tvResetChanges)
        assertFalse(pref().isMoreApps)
        assertTrue(isMainService(sh.nextStoppedService))
        assertTrue(isMainService(sh.nextStartedService))
    }

    @Test
    fun resetWithoutOverlayAsksThenStartsServiceOnceGranted() {
        val a = main(overlay = false); drain()
        a.tap(R.id.tvResetChanges)
        // Without the overlay permission, reset asks for it with request code 77 and starts no
        // service yet.
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        assertEquals(77, asked.requestCode)
        assertNull(sh.nextStartedService)
        // The permission is still denied here, so a cancelled result for 77 must start nothing.
        a.onActivityResult(77, Activity.RESULT_CANCELED, null)
        assertNull("not granted yet", sh.nextStartedService)
        ShadowSettings.setCanDrawOverlays(true)
        // Even with the permission now granted, a result for another request code is ignored.
        a.onActivityResult(78, Activity.RESULT_OK, null)
        assertNull("other request", sh.nextStartedService)
        // Only request 77 with the permission granted starts MainService.
        a.onActivityResult(77, Activity.RESULT_OK, null)
        assertTrue(isMainService(sh.nextStartedService))
    }

    @Test
    fun assistiveSwitchStopsAndStartsServiceAndKeepsTheChoice() {
        ShadowSettings.setCanDrawOverlays(true)
        // The controller is kept so the test can drive the activity back through its lifecycle
        // later.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = screen.get(); drain()
        val switch = a.findViewById<SwitchCompat>(R.id.swAssistiveTouch)
        assertTrue("opening starts it", switch.isChecked)
        a.tap(R.id.swAssistiveTouch)
        assertTrue(isMainService(sh.nextStoppedService))
        // A full leave-and-return cycle: the switch stays off and the service is not started again
        // on resume.
        screen.pause().stop().restart().start().resume()
        assertFalse("returning keeps it off", switch.isChecked)
        assertNull(sh.nextStartedService)
        a.tap(R.id.swAssistiveTouch)
        assertTrue(isMainService(sh.nextStartedService))
    }

    @Test
    fun homeWithoutOverlayAsksForIt() {
        // Opening without the permission sends the user to the overlay settings for this package,
        // with a package: URI.
        main(overlay = false)
        val asked = sh.nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.action)
        assertEquals("package:" + app.packageName, asked.dataString)
        assertNull(sh.nextStartedService)
    }

    @Test
    fun settingsEntriesOpenOnlyWhileServiceRuns() {
        val icon = ChangeAssistiveIconActivity::class.java
        // Each row gives the clicked entry, the activity it must open and the EXTRA_TYPE value
        // expected; null means no such extra.
        val table = listOf(
            Triple(R.id.llChangeAssistiveIcon, icon, AppConstant.EXTRA_TYPE_ICON),
            Triple(R.id.llPanelBGColor, icon, AppConstant.EXTRA_TYPE_BG_COLOR),
            Triple(R.id.llPanelIconColor, icon, AppConstant.EXTRA_TYPE_ICON_COLOR),
            Triple(R.id.llPanelIconTextColor, icon, AppConstant.EXTRA_TYPE_ICON_TEXT_COLOR),
            Triple(R.id.llDisplay, DisplayActivity::class.java, null),
            Triple(R.id.llGesturesSettings, GesturesSettingsActivity::class.java, null))
        val a = main(); drain()
        for ((id, screen, type) in table) {
            val name = a.resources.getResourceEntryName(id)
            // While the service is marked as not running, each entry only shows a toast and opens
            // nothing.
            pref().isServiceRunning = false
            ShadowToast.reset()
            a.tap(id)
            assertEquals(name, "Please Enable Assistive Touch First!", ShadowToast.getTextOfLatestToast())
            assertNull(name, sh.nextStartedActivity)
            // With the flag set, the same click opens the entry's screen.
            pref().isServiceRunning = true
            a.tap(id)
            val opened = sh.nextStartedActivity
            assertEquals(name, screen.name, opened?.component?.className)
            assertEquals(name, type, opened.getStringExtra(AppConstant.EXTRA_TYPE))
        }
    }
}
