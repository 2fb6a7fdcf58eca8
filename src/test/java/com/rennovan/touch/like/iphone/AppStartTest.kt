/*
 * Drives the app from the launcher intent through each screen under Robolectric, checking every
 * hand-off by the started intent's target class.
 */
package com.rennovan.touch.like.iphone

import android.app.Activity
import android.content.Intent
import android.view.View
import com.rennovan.touch.like.iphone.ui.main.MainActivity
import com.rennovan.touch.like.iphone.ui.splash.MoreAppsActivity
import com.rennovan.touch.like.iphone.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The app's start: launched as a device's launcher does, printing each screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Asserts that the intent names the expected activity before building it, so a wrong hand-off
     * fails here; setup runs the activity through its full start-up lifecycle.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("Screen: ${type.simpleName}")
        return activity
    }

    @Test
    fun launcherGoesFromSplashThroughMoreAppsToMain() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AndroidApplication::class.java, app.javaClass)
        val splash = open(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Advances the main looper's clock by 4 seconds, so anything the splash screen posts with
        // a delay up to then runs.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        val moreApps = open(MoreAppsActivity::class.java, shadowOf(splash).nextStartedActivity)
        // Tapping tvStart is what hands off to MainActivity.
        moreApps.findViewById<View>(R.id.tvStart).performClick()
        open(MainActivity::class.java, shadowOf(moreApps).nextStartedActivity)
    }
}
