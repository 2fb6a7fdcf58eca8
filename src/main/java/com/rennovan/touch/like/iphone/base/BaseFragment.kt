/*
 * Base fragment that inflates a given layout, builds an AppLoader and enables options-menu
 * callbacks in onCreate, and exposes the application's preferences helper lazily. tryAds gates a
 * follow-up action behind an interstitial: when the application reports no ad ready, the action
 * runs at once; otherwise it is deferred to the ad's close callback. That callback also resets the
 * application's shared ad fields before requesting a new load.
 */
package com.rennovan.touch.like.iphone.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.rennovan.touch.like.iphone.AndroidApplication
import com.rennovan.touch.like.iphone.AppLoader
import com.rennovan.touch.like.iphone.data.pref.AppPreferencesHelper
import com.rennovan.touch.like.iphone.utils.AppLogger
import com.google.android.gms.ads.AdListener

abstract class BaseFragment(layout: Int) : Fragment(layout) {

    lateinit var loader: AppLoader
    val TAG: String = javaClass.simpleName
    val pref: AppPreferencesHelper by lazy { AndroidApplication.getInstance().appPreferencesHelper }
    val androidApplication: AndroidApplication by lazy { AndroidApplication.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Recreated on every onCreate, so it is bound to whatever activity hosts the fragment at
        // that moment.
        loader = AppLoader(activity)

        setHasOptionsMenu(true)
    }

    /**
     * The action runs exactly once per successful path: either immediately, or later inside
     * onAdClosed.
     */
    fun tryAds(blockForIntent: () -> Unit) {
        try {
            if (!androidApplication.requestNewInterstitial()) {
                AppLogger.e(TAG, "tryAds: ad not loaded");
                blockForIntent()
            } else {
                AppLogger.e(TAG, "tryAds: ad loaded");
                // Replaces any listener already on the shared interstitial, so only the latest
                // tryAds caller's action will run when it closes.
                androidApplication.mInterstitialAd?.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        // Clearing the listener and ad references before loadAds means the closed
                        // ad object is dropped before a new load starts.
                        androidApplication.mInterstitialAd?.adListener = null
                        androidApplication.mInterstitialAd = null
                        androidApplication.adRequest = null
                        androidApplication.loadAds()
                        blockForIntent()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
