/*
 * Tests for MainService, which puts a floating icon and a panel into the window manager, and for
 * MyAccService, which turns action intents into global accessibility actions. start() builds and
 * starts the service with the overlay permission granted. views() reads the added windows back
 * from the ShadowWindowManagerImpl: the first is the icon and the last is a FrameLayout whose
 * GridLayout holds the panel's ImageTextView items. Settings are changed by writing a preference
 * and then calling send() with the matching action so the running service applies it again.
 * Gestures are simulated on the icon with touch() and tap(); assertNextService checks the intent
 * that the panel or a gesture sends to MyAccService.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.accessibilityservice.AccessibilityService
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.data.pref.AppPreferencesHelper
import com.rennovan.touch.like.iphone.assertNextService
import com.rennovan.touch.like.iphone.pref
import com.rennovan.touch.like.iphone.ui.custom.ImageTextView
import com.rennovan.touch.like.iphone.utils.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by start(); send() uses it, so each test must call start() before sending actions.
     */
    private lateinit var service: ServiceController<MainService>

    /** Started as HomeFragment starts it, with the overlay permission granted. */
    private fun start(): ServiceController<MainService> {
        ShadowSettings.setCanDrawOverlays(true)
        // Flags 0 and start id 1; the same instance is created once here and reused by later
        // commands.
        service = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)
        return service
    }

    /**
     * The list is in the order the windows were added, which icon() and panel() rely on.
     */
    private fun views(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    private fun icon() = views().first() as ImageView
    /**
     * Only valid while the panel is open; with only the icon present, last() is the ImageView and
     * the cast fails.
     */
    private fun panel() = (views().last() as FrameLayout).getChildAt(0) as GridLayout
    private fun items() = (0 until panel().childCount).map { panel().getChildAt(it) as ImageTextView }
    /**
     * Finds an item by its visible label and throws if the open page has none.
     */
    private fun item(label: Int) = items().first { it.getText() == app.getString(label) }

    /**
     * A second start command with id 2 goes to the same service instance, as an action sent from
     * the settings screens would.
     */
    private fun send(action: String) = service.withIntent(Intent(app, MainService::class.java).setAction(action)).startCommand(0, 2)

    /**
     * Each event uses the current uptime as both down time and event time, and the 100 ms idle
     * between events lets posted gesture timers run; two down-up pairs sent this way count as a
     * double tap.
     */
    private fun touch(vararg actions: Int) = actions.forEach {
        val now = SystemClock.uptimeMillis()
        icon().dispatchTouchEvent(MotionEvent.obtain(now, now, it, 10f, 10f, 0))
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    /**
     * The extra second lets any delayed single-tap handling run, so the panel is open when tap()
     * returns.
     */
    private fun tap() = touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }

    /**
     * Listing MyAccService's flattened component name in the secure setting makes the service
     * treat accessibility as enabled.
     */
    private fun enableAccessibility() = Settings.Secure.putString(app.contentResolver,
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ComponentName(app, MyAccService::class.java).flattenToString())

    private fun assertSentToAccessibility(action: String) = assertNextService(MyAccService::class.java, action)

    @Test
    fun iconShowsStoredLookUntilStopped() {
        // Stored before start(), so the icon takes these values when it is created.
        pref().setInt(AppPreferencesHelper.KEY_ICON_THEME, R.drawable.theme_5)
        pref().setInt(AppPreferencesHelper.KEY_ICON_SIZE, 60)
        pref().setInt(AppPreferencesHelper.KEY_ICON_TRANSPARENCY, 100)
        start()
        assertEquals(R.drawable.theme_5, shadowOf(icon().drawable).createdFromResId)
        assertEquals(100, icon().imageAlpha)
        val density = app.resources.displayMetrics.density
        // The size is stored in dp and converted with the density: 60 at density 1.5 gives a width
        // of 90 px.
        assertEquals((60 * density).toInt(), (icon().layoutParams as WindowManager.LayoutParams).width)
        assertTrue(pref().isServiceRunning)

        // The tap opens the panel, so destroy must remove both windows and clear the running flag.
        tap()
        service.destroy()
        assertTrue(views().isEmpty())
        assertFalse(pref().isServiceRunning)
    }

    @Test
    fun settingsActionsReapplyIconAndPanel() {
        start()
        // With nothing stored, the icon uses theme_1.
        assertEquals(R.drawable.theme_1, shadowOf(icon().drawable).createdFromResId)
        pref().setInt(AppPreferencesHelper.KEY_ICON_THEME, R.drawable.theme_2)
        send(AppConstant.ACTION_ICON_THEME)
        assertEquals(R.drawable.theme_2, shadowOf(icon().drawable).createdFromResId)
        pref().setInt(AppPreferencesHelper.KEY_ICON_SIZE, 30)
        send(AppConstant.ACTION_ICON_SIZE)
        // 30 dp times the density, e.g. 60 px at density 2.
        assertEquals((30 * app.resources.displayMetrics.density).toInt(), icon().layoutParams.height)
        pref().setInt(AppPreferencesHelper.KEY_ICON_TRANSPARENCY, 20)
        send(AppConstant.ACTION_ICON_TRANSPARENCY)
        assertEquals(20, icon().imageAlpha)

        tap()
        // The panel's first page lists these seven items in this order.
        assertEquals(listOf(R.string.notification, R.string.device, R.string.back, R.string.home, R.string.recent_apps,
            R.string.fav_apps, R.string.power).map { app.getString(it) }, items().map { it.getText() })
        pref().setInt(AppPreferencesHelper.KEY_BG_COLOR, R.color.colorBG3rd)
        send(AppConstant.ACTION_BG_COLOR)
        assertEquals(ContextCompat.getColor(app, R.color.colorBG3rd), (panel().background as GradientDrawable).color!!.defaultColor)
        pref().setInt(AppPreferencesHelper.KEY_BG_TRANSPARENCY, 40)
        send(AppConstant.ACTION_PANEL_BACKGROUND_TRANSPARENCY)
        // The background transparency value is applied as the panel background's alpha.
        assertEquals(40, panel().background.alpha)
        pref().setInt(AppPreferencesHelper.KEY_ICON_TEXT_COLOR, R.color.colorIcon5th)
        send(AppConstant.ACTION_ICON_TEXT_COLOR)
        assertEquals(ContextCompat.getColor(app, R.color.colorIcon5th),
            items()[0].findViewById<TextView>(R.id.textview).currentTextColor)
        pref().setInt(AppPreferencesHelper.KEY_ICON_COLOR, R.color.colorIcon9th)
        send(AppConstant.ACTION_ICON_COLOR)
        // PorterDuffColorFilter equality compares the colour and the mode, so the icon tint must
        // be the chosen colour with SRC_ATOP.
        assertEquals(android.graphics.PorterDuffColorFilter(ContextCompat.getColor(app, R.color.colorIcon9th),
            android.graphics.PorterDuff.Mode.SRC_ATOP), items()[0].findViewById<ImageView>(R.id.imageview).colorFilter)
    }

    @Test
    fun tapOpensPanelWhoseBackGoesToAccessibilityService() {
        start()
        enableAccessibility()
        tap()
        // Two windows: the icon and the open panel.
        assertEquals(2, views().size)
        // A panel action closes the panel before the back action is sent to MyAccService.
        item(R.string.back).performClick()
        assertEquals(1, views().size)
        assertSentToAccessibility(AppConstant.BACK)

        tap()
        (views().last()).performClick()
        assertEquals("a tap outside closes the panel", 1, views().size)
    }

    @Test
    fun globalActionsOpenAccessibilitySettingsUntilEnabled() {
        start()
        tap()
        // Accessibility is not enabled in this test, so Home opens the accessibility settings and
        // sends nothing to MyAccService.
        item(R.string.home).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun doubleTapAndLongPressRunStoredActions() {
        start()
        enableAccessibility()
        // Two down-up pairs 100 ms apart form a double tap; with nothing stored it runs Back.
        touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        assertSentToAccessibility(AppConstant.BACK)
        // The stored label selects the action, so storing the Home label makes the next double tap
        // send HOME.
        pref().setString(AppPreferencesHelper.KEY_DOUBLE_CLICK, app.getString(R.string.home))
        touch(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        assertSentToAccessibility(AppConstant.HOME)

        touch(MotionEvent.ACTION_DOWN)
        // Holding for a second between down and up is a long press; with nothing stored it sends
        // RECENT.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        touch(MotionEvent.ACTION_UP)
        assertSentToAccessibility(AppConstant.RECENT)
        // Storing the Device label makes a long press open the device page instead of sending an
        // action.
        pref().setString(AppPreferencesHelper.KEY_LONG_PRESS, app.getString(R.string.device))
        touch(MotionEvent.ACTION_DOWN)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        touch(MotionEvent.ACTION_UP)
        assertEquals(listOf(R.string.rotate_screen, R.string.sound_ring, R.string.more, R.string.volume_down,
            R.string.volume_up).map { app.getString(it) }, items().map { it.getText() })
    }

    @Test
    fun favouriteSlotPicksThenLaunchesApp() {
        start()
        tap()
        item(R.string.fav_apps).performClick()
        // All eight favourite slots start empty and are shown as "+".
        assertEquals(List(8) { "+" }, items().map { it.getText() })
        items()[2].performClick()
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(PickupAppActivity::class.java.name, pick.component!!.className)
        // An empty slot opens PickupAppActivity with the slot index in the FAVORITE_APP extra.
        assertEquals(2, pick.getIntExtra("FAVORITE_APP", -1))

        tap()
        item(R.string.fav_apps).performClick()
        // The key is FAVORITE_APP followed by the slot index; FAVORITE_ACTION makes the service
        // reload the slots, so slot 2 then shows this app's name.
        pref().setString(AppPreferencesHelper.FAVORITE_APP + 2, app.packageName)
        send(AppConstant.FAVORITE_ACTION)
        assertEquals(app.getString(R.string.app_name), items()[2].getText())
        // A filled slot launches the stored package.
        items()[2].performClick()
        assertEquals(app.packageName, shadowOf(app).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun deviceAndMorePagesRunTheirActions() {
        start()
        val audio = app.getSystemService(AudioManager::class.java)
        fun run(vararg labels: Int) {
            tap()
            labels.forEach { item(it).performClick() }
        }
        // Volume Up moves the music stream from 5 to 6, and Volume Down moves it back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        run(R.string.device, R.string.volume_up)
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        run(R.string.device, R.string.volume_down)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Sound/ring switches between normal and vibrate: normal becomes vibrate, then vibrate
        // becomes normal.
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        run(R.string.device, R.string.sound_ring)
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)
        run(R.string.device, R.string.sound_ring)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)

        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With write-settings denied, Rotate opens the write-settings permission screen instead of
        // changing anything.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        run(R.string.device, R.string.rotate_screen)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // With permission granted, Rotate changes auto-rotate from 0 to 1.
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        run(R.string.device, R.string.rotate_screen)
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION))
        // Brightness steps up: 200 becomes 255, and pressing again at 255 wraps to 30.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 200)
        run(R.string.device, R.string.more, R.string.brightness)
        assertEquals(255, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        run(R.string.device, R.string.more, R.string.brightness)
        assertEquals("wraps", 30, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))

        run(R.string.device, R.string.more, R.string.bluetooth)
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).nextStartedActivity.action)
        run(R.string.device, R.string.more, R.string.wifi)
        // Wi-Fi opens the system Wi-Fi panel rather than the full settings page.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).nextStartedActivity.action)
        run(R.string.device, R.string.more, R.string.more_apps)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // More Apps opens MainActivity with the page extra, which MainActivity uses to show its
        // More Apps page.
        assertTrue(main.hasExtra(AppConstant.EXTRA_PAGE_POSITION))
    }

    @Test
    fun accessibilityServicePerformsGlobalActionsItIsSent() {
        // The action strings are delivered directly through onStartCommand, with no MainService
        // involved.
        val acc = Robolectric.buildService(MyAccService::class.java).create().get()
        // Seven intents but six recorded actions: the unknown string performs nothing, and
        // EXPAND_NOTIFICATION maps to quick settings.
        listOf(AppConstant.BACK, AppConstant.HOME, AppConstant.RECENT, AppConstant.NOTIFICATION,
            AppConstant.EXPAND_NOTIFICATION, AppConstant.POWER, "unknown").forEach { acc.onStartCommand(Intent(it), 0, 1) }
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
            AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
            AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
            shadowOf(acc).globalActionsPerformed)
    }
}
