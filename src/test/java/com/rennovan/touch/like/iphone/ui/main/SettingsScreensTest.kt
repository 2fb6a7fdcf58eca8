/*
 * Tests for the settings screens. Each test writes or checks a stored preference and, where the
 * screen notifies the running MainService, checks the action sent with assertNextService. open()
 * builds an activity with Int or String extras. Results are handed between screens by hand:
 * ChooseActionActivity's result is passed to GesturesSettingsActivity through receiveResult, and
 * PickupAppActivity writes the slot that MainService reads back.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.assertNextService
import com.rennovan.touch.like.iphone.pref
import com.rennovan.touch.like.iphone.row
import com.rennovan.touch.like.iphone.ui.display.DisplayActivity
import com.rennovan.touch.like.iphone.ui.splash.SplashActivity
import com.rennovan.touch.like.iphone.utils.AppConstant as C
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings screens: display sliders, gestures and their chooser, icon choices, favourite apps. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * A getter, so each use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val i = Intent(app, type)
        // Any value that is not an Int is cast to String, so other types fail with a
        // ClassCastException.
        extras.forEach { (k, v) -> if (v is Int) i.putExtra(k, v) else i.putExtra(k, v as String) }
        return Robolectric.buildActivity(type, i).setup().get()
    }

    private fun assertService(action: String) = assertNextService(MainService::class.java, action)
    private fun row(a: Activity, rvId: Int, i: Int) = row(a.findViewById<RecyclerView>(rvId), i)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    /**
     * Each slider: SeekBar id, preference key and the service action sent when the slider is
     * released.
     */
    private val sliders = listOf(
        Triple(R.id.sbIconSize, "KEY_ICON_SIZE", C.ACTION_ICON_SIZE),
        Triple(R.id.sbIconTransparency, "KEY_ICON_TRANSPARENCY", C.ACTION_ICON_TRANSPARENCY),
        Triple(R.id.sbPanelBackgroundTransperency, "KEY_BG_TRANSPARENCY", C.ACTION_PANEL_BACKGROUND_TRANSPARENCY)
    )

    /**
     * Calls the listener's stop-tracking callback directly, which is where the screen saves the
     * value and notifies the service.
     */
    private fun release(b: SeekBar) = shadowOf(b).onSeekBarChangeListener.onStopTrackingTouch(b)

    @Test
    fun displayRestoresSlidersAndPreview() {
        // Stores 60, 100 and 90 for icon size, icon transparency and background transparency.
        sliders.zip(listOf(60, 100, 90)).forEach { (s, v) -> pref().setInt(s.second, v) }
        pref().setInt("KEY_BG_COLOR", R.color.colorBG3rd)
        val a = open(DisplayActivity::class.java)
        assertEquals(listOf(60, 100, 90), sliders.map { a.findViewById<SeekBar>(it.first).progress })
        // current unwraps the background to the drawable being drawn, which must be the
        // GradientDrawable.
        val bg = a.findViewById<View>(R.id.ivPreview).background.current as GradientDrawable
        assertEquals(90, bg.alpha)
        assertEquals(ContextCompat.getColor(a, R.color.colorBG3rd), bg.color!!.defaultColor)
    }

    @Test
    fun displayReleaseStoresValueSnapsToFloorAndNotifiesService() {
        val a = open(DisplayActivity::class.java)
        val bg = a.findViewById<View>(R.id.ivPreview).background.current as GradientDrawable
        // Floors are 30, 20 and 20. Releasing at 77 keeps 77; releasing at floor - 15, e.g. 15 for
        // icon size, snaps the bar and the stored value up to 30; every release notifies the
        // service.
        sliders.zip(listOf(30, 20, 20)).forEach { (s, floor) ->
            val (id, key, action) = s
            val bar = a.findViewById<SeekBar>(id)
            for ((set, want) in listOf(77 to 77, floor - 15 to floor)) {
                bar.progress = set
                release(bar)
                assertEquals(key, want, bar.progress)
                assertEquals(key, want, pref().getInt(key, -1))
                assertService(action)
            }
        }
        // The last slider moved is background transparency, so its snapped value of 20 is the
        // preview alpha.
        assertEquals(20, bg.alpha)
    }

    /** A release without a move stores the restored value, not 0. */
    @Test
    fun displayReleaseWithoutMovingKeepsRestoredValue() {
        sliders.forEach { pref().setInt(it.second, 60) }
        val a = open(DisplayActivity::class.java)
        sliders.forEach { (id, key) ->
            release(a.findViewById(id))
            assertEquals(key, 60, pref().getInt(key, -1))
        }
    }

    @Test
    fun gesturesChooseActionAndShowIt() {
        val g = open(GesturesSettingsActivity::class.java)
        // With nothing stored, double tap shows Back and long press shows Recent apps.
        assertEquals(g.getString(R.string.back), text(g, R.id.tvDoubleClick))
        assertEquals(g.getString(R.string.recent_apps), text(g, R.id.tvLongPress))
        listOf(
            listOf(R.id.llDoubleClick, C.EXTRA_TYPE_DOUBLE_CLICK, "KEY_DOUBLE_CLICK", R.id.tvDoubleClick, 3),
            listOf(R.id.llLongPress, C.EXTRA_TYPE_LONG, "KEY_LONG_PRESS", R.id.tvLongPress, 6)
        ).forEach { (ll, type, key, label, pos) ->
            g.findViewById<View>(ll as Int).performClick()
            val req = shadowOf(g).nextStartedActivityForResult.intent
            assertEquals(ChooseActionActivity::class.java.name, req.component!!.className)
            assertEquals(type, req.getStringExtra(C.EXTRA_TYPE))
            // The chooser is built from the exact intent the gestures screen started.
            val c = Robolectric.buildActivity(ChooseActionActivity::class.java, req).setup().get()
            // The label is read before the click so it can be compared with what gets stored and
            // returned.
            val name = text(row(c, R.id.rvActions, pos as Int), R.id.textview)
            row(c, R.id.rvActions, pos).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(name, pref().getString(key as String, ""))
            assertTrue(c.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(c).resultCode)
            assertEquals(name, shadowOf(c).resultIntent.getStringExtra(C.EXTRA_ACTION_NAME))
            // The chooser's result is delivered back by hand, which updates the gestures screen's
            // label.
            shadowOf(g).receiveResult(req, Activity.RESULT_OK, shadowOf(c).resultIntent)
            assertEquals(name, text(g, label as Int))
        }
    }

    @Test
    fun chooserRowsShowTheirActionLabels() {
        val c = open(ChooseActionActivity::class.java, C.EXTRA_TYPE to C.EXTRA_TYPE_DOUBLE_CLICK)
        val labels = listOf(
            R.string.notification, R.string.device, R.string.back, R.string.home, R.string.recent_apps,
            R.string.fav_apps, R.string.power, R.string.rotate_screen, R.string.sound_ring, R.string.more,
            R.string.volume_down, R.string.volume_up, R.string.more_apps, R.string.brightness,
            R.string.bluetooth, R.string.wifi
        ).map { c.getString(it) }
        // The chooser lists these 16 actions in this order, one label per row.
        assertEquals(labels, labels.indices.map { text(row(c, R.id.rvActions, it), R.id.textview) })
    }

    @Test
    fun iconChoiceStoresResourceAndNotifiesService() {
        listOf(
            listOf(C.EXTRA_TYPE_ICON, "KEY_ICON_THEME", C.ACTION_ICON_THEME, R.drawable.theme_6),
            listOf(C.EXTRA_TYPE_BG_COLOR, "KEY_BG_COLOR", C.ACTION_BG_COLOR, R.color.colorBG6th),
            listOf(C.EXTRA_TYPE_ICON_COLOR, "KEY_ICON_COLOR", C.ACTION_ICON_COLOR, R.color.colorIcon6th),
            listOf(C.EXTRA_TYPE_ICON_TEXT_COLOR, "KEY_ICON_TEXT_COLOR", C.ACTION_ICON_TEXT_COLOR, R.color.colorIcon6th)
        ).forEach { (type, key, action, res) ->
            val a = open(ChangeAssistiveIconActivity::class.java, C.EXTRA_TYPE to type)
            // Row 5 is the sixth choice, which stores the sixth resource, e.g. theme_6 or
            // colorBG6th, for every type.
            row(a, R.id.rvTheme, 5).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(type as String, res, pref().getInt(key as String, -1))
            assertService(action as String)
        }
    }

    @Test
    fun colourChoicesAreLabelled() {
        val bg = open(ChangeAssistiveIconActivity::class.java, C.EXTRA_TYPE to C.EXTRA_TYPE_BG_COLOR)
        // Row 2 is labelled "Background 3", so the labels count from 1.
        assertEquals("Background 3", text(row(bg, R.id.rvTheme, 2), R.id.tvLabel))
        val ic = open(ChangeAssistiveIconActivity::class.java, C.EXTRA_TYPE to C.EXTRA_TYPE_ICON_COLOR)
        val first = row(ic, R.id.rvTheme, 44).findViewById<TextView>(R.id.tvLabelSet)
        assertEquals("Set 12" to View.VISIBLE, first.text.toString() to first.visibility)
        // Row 44 shows the "Set 12" label and row 45 hides its set label with INVISIBLE.
        assertEquals(View.INVISIBLE, row(ic, R.id.rvTheme, 45).findViewById<View>(R.id.tvLabelSet).visibility)
    }

    @Test
    fun pickupListsLaunchersAndStoresTappedAppInSlot() {
        val cn = ComponentName("com.example.mail", "com.example.mail.Main")
        // Registers a launcher activity for another package so the picker has an outside app to
        // list.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(cn)
            addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val a = open(PickupAppActivity::class.java, "FAVORITE_APP" to 3)
        val names = a.pickupAdapter.getAll().map { it.activityInfo.name }
        // The list must include this app's own launcher activity, SplashActivity.
        assertTrue(names.toString(), names.contains(SplashActivity::class.java.name))
        row(a, R.id.recyclerview, names.indexOf(cn.className)).performClick()
        // Tapping the row stores that app's package under FAVORITE_APP plus the slot number from
        // the extra, here FAVORITE_APP3.
        assertEquals("com.example.mail", pref().getString("FAVORITE_APP3", ""))
        assertService(C.FAVORITE_ACTION)
        assertTrue(a.isFinishing)
    }
}
