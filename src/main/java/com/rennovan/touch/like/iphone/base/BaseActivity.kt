/*
 * Common base for screens: it gives lazily fetched access to the application, its preferences and
 * the network interface, and creates a loading dialog in onCreate. It also offers tryAds, which
 * runs a navigation step after an interstitial ad when one is ready.
 */
package com.rennovan.touch.like.iphone.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rennovan.touch.like.iphone.AndroidApplication
import com.rennovan.touch.like.iphone.AppLoader
import com.rennovan.touch.like.iphone.data.network.RequestInterface
import com.rennovan.touch.like.iphone.utils.AppLogger
import com.google.android.gms.ads.AdListener

abstract class BaseActivity : AppCompatActivity {

    val TAG = javaClass.simpleName
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    lateinit var loader: AppLoader

    val pref by lazy {
        AndroidApplication.getInstance().appPreferencesHelper
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loader = AppLoader(this)
    }

    val androidApplication by lazy {
        AndroidApplication.getInstance()
    }

    val requestInterface: RequestInterface by lazy {
        RequestInterface.create()
    }

    /**
     * When no ad is shown, the block runs at once. When one is shown, the block runs only after
     * the user closes the ad. Closing the ad also clears the old ad and starts loading the next
     * one, so a later call has one ready.
     */
    fun tryAds(blockForIntent: () -> Unit) {
        try {

            if (!androidApplication.requestNewInterstitial()) {
                AppLogger.e(TAG, "tryAds: ad not loaded")
                blockForIntent()
            } else {
                AppLogger.e(TAG, "tryAds: ad loaded")
                androidApplication.mInterstitialAd?.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        if (androidApplication.mInterstitialAd != null) androidApplication.mInterstitialAd!!.adListener =
                            null
                        androidApplication.mInterstitialAd = null
                        androidApplication.adRequest = null
                        androidApplication.loadAds()
                        blockForIntent()
                    }
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
