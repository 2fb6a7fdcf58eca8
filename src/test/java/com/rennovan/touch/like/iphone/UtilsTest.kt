/*
 * Robolectric tests for utilities and shared views, each asserting what the user or the system
 * would see. Small recorders capture the permission callbacks. Preferences are checked both
 * through the app's own helper and through its raw file.
 */
package com.rennovan.touch.like.iphone

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rennovan.touch.like.iphone.base.BaseAdapter
import com.rennovan.touch.like.iphone.model.MoreAppsFIrebase
import com.rennovan.touch.like.iphone.ui.custom.ImageTextView
import com.rennovan.touch.like.iphone.utils.PermissionUtils
import com.rennovan.touch.like.iphone.utils.PushUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push, permissions, loader, list adapter, ImageTextView and stored more-apps list. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Logs each callback as + or - with its request code, so a whole sequence compares as one
     * list.
     */
    class Rec : PermissionUtils.OnPermissionResponse {
        val log = ArrayList<String>()
        override fun onPermissionGranted(requestCode: Int) { log += "+$requestCode" }
        override fun onPermissionDenied(requestCode: Int) { log += "-$requestCode" }
    }
    /**
     * Both hosts forward the callbacks to their own recorder by delegation, so the same check
     * covers an activity and a fragment.
     */
    class PermActivity(val r: Rec = Rec()) : Activity(), PermissionUtils.OnPermissionResponse by r
    class PermFragment(val r: Rec = Rec()) : Fragment(), PermissionUtils.OnPermissionResponse by r

    @Test
    fun pushPostsNotificationOnAppNamedChannel() {
        PushUtils.displayPush(app, "hello")
        val nm = app.getSystemService(NotificationManager::class.java)
        // The push is expected under notification id 1000, on a channel whose id and name are both
        // the app name.
        val n = shadowOf(nm).getNotification(1000)
        val name = app.getString(R.string.app_name)
        assertEquals(name, n.channelId)
        assertEquals(name, nm.getNotificationChannel(name).name)
        assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun permissionsGrantOnlyWhenEveryResultIsGranted() {
        val a = PermActivity()
        val f = PermFragment()
        listOf(PermissionUtils(a) to a.r.log, PermissionUtils(f) to f.r.log).forEach { (u, log) ->
            u.onRequestPermissionsResult(1, arrayOf("p", "q"), intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
            u.onRequestPermissionsResult(2, arrayOf("p", "q"), intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
            // Empty permission and result arrays count as denied, not granted.
            u.onRequestPermissionsResult(3, arrayOf(), intArrayOf())
            assertEquals(listOf("+1", "-2", "-3"), log)
        }
    }

    @Test
    fun loaderShowsAndDismissesDialog() {
        val loader = AppLoader(Robolectric.buildActivity(Activity::class.java).setup().get())
        loader.run()
        // The looper is idled before the check, so a dialog shown through a posted task is still
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        loader.dismiss()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun adapterAddsReplacesFiltersAndRemoves() {
        // Trace: add("a") is followed by addAll, which replaces the list, so getAll gives b, c, d.
        // Then filter("b") leaves no items here, filter("") restores all three, and remove(0)
        // drops b.
        val ad = object : BaseAdapter<String>(0, true) {}
        ad.add("a")
        ad.addAll(arrayListOf("b", "c"))
        ad.add("d")
        assertEquals(listOf("b", "c", "d"), ad.getAll())
        ad.filter("b")
        assertEquals(0, ad.itemCount)
        ad.filter("")
        assertEquals(listOf("b", "c", "d"), ad.getAll())
        ad.remove(0)
        ad.filter("")
        assertEquals(listOf("c", "d"), ad.getAll())
    }

    @Test
    fun imageTextViewShowsAttributesTextAndFallbackIcon() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.itv_text, "Hi").addAttribute(R.attr.itv_drawable, "@drawable/ic_wifi").build()
        val v = ImageTextView(app, attrs)
        val tv = v.findViewById<TextView>(R.id.textview)
        val iv = v.findViewById<ImageView>(R.id.imageview)
        assertEquals("Hi", tv.text.toString())
        assertEquals(R.drawable.ic_wifi, shadowOf(iv.drawable).createdFromResId)
        v.setText("Yo")
        assertEquals("Yo", tv.text.toString())
        // A null resource falls back to ic_home.
        v.setImageResourece(null)
        assertEquals(R.drawable.ic_home, shadowOf(iv.drawable).createdFromResId)
    }

    @Test
    fun moreAppsRoundTripAndBadJsonReadsNull() {
        // The second entry keeps the constructor's defaults for its other fields.
        val apps = arrayListOf(MoreAppsFIrebase("1", "Mail", "http://l", "http://i"), MoreAppsFIrebase("2"))
        pref().moreApps = apps
        assertEquals(apps, pref().moreApps)
        // Writes broken JSON straight into the preferences file named after the app, under the key
        // the helper reads; reading must then give null rather than throw.
        app.getSharedPreferences(app.getString(R.string.app_name), MODE_PRIVATE).edit()
            .putString("KEY_MORE_APPS_DATA", "{bad").commit()
        assertNull(pref().moreApps)
    }
}
