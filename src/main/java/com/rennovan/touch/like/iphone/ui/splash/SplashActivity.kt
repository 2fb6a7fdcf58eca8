/*
 * Splash screen that counts launches in preferences, then after a fixed 4000 ms delay opens
 * MoreAppsActivity and closes itself.
 */
package com.rennovan.touch.like.iphone.ui.splash

import android.os.Bundle
import android.os.Handler
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.google.android.gms.ads.MobileAds
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity(R.layout.activity_splash) {

    // Handler for splash screen
    private var mDelayHandler: Handler? = null

    // Splash screen delay
    private val lSplashDelay: Long = 4000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileAds.initialize(this) {}
        init()
    }

    private fun init() {
        val currentCount = pref.getLong("KEY_LAUNCH_COUNT",0)
        // A stored -1 is never changed. Any other value goes up by one, starting from the default
        // 0, so the first launch stores 1.
        if(currentCount != -1L){
            pref.setLong("KEY_LAUNCH_COUNT",currentCount+1)
        }
        mDelayHandler = Handler()
        // Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, lSplashDelay)
    }

    override fun onDestroy() {
        // Removing the pending runnable keeps a splash that was left early from opening
        // MoreAppsActivity later.
        mDelayHandler?.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    private val mRunnable: Runnable = Runnable {
        startActivity<MoreAppsActivity>()
        // Finishing removes the splash from the back stack, so Back from MoreAppsActivity does not
        // return to it.
        finish()
    }
}
