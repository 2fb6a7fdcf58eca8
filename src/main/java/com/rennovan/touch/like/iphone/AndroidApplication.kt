/*
 * Holds app-wide state for the process: on start it stores itself as the shared instance, sets up
 * BaseUtils and the preferences helper, and begins loading an interstitial ad. Screens reach it
 * through getInstance, call requestNewInterstitial to show the loaded ad, and call loadAds to
 * fetch a fresh one afterwards. Banner views are loaded separately through loadBannerAd.
 */
package com.rennovan.touch.like.iphone

import android.view.View
import androidx.multidex.MultiDexApplication
import com.rennovan.touch.like.iphone.data.pref.AppPreferencesHelper
import com.rennovan.touch.like.iphone.utils.BaseUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class AndroidApplication : MultiDexApplication() {

    var mInterstitialAd: InterstitialAd? = null
    var adRequest: AdRequest? = null

    lateinit var appPreferencesHelper: AppPreferencesHelper
        private set

    /**
     * True only when an interstitial exists and reports itself loaded; any exception is logged and
     * reads as false.
     */
    val isLoaded: Boolean
    get() = try {
        mInterstitialAd != null && mInterstitialAd!!.isLoaded
    }catch (e: Exception) {
        e.printStackTrace()
        false
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance works for everything started below; calling getInstance before
        // this line throws because the field is lateinit.
        mInstance = this

        BaseUtils.init(this)
        appPreferencesHelper = AppPreferencesHelper(
            this,
            prefFileName = getString(R.string.app_name)
        )

        loadAds()
    }

    /**
     * Shows the interstitial when it is ready and returns true; returns false without showing when
     * none is loaded or the call throws.
     */
    fun requestNewInterstitial(): Boolean = try {
        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
            true
        } else false
    }catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun loadAds() {
        try {
            // Each call builds a new ad object and drops the previous one, along with any listener
            // attached to it.
            mInterstitialAd = InterstitialAd(this)
            if (mInterstitialAd != null) mInterstitialAd!!.adUnitId =
                applicationContext.resources.getString(R.string.inter_ad_unit_id)
            adRequest = AdRequest.Builder().build()
            if (mInterstitialAd!=null)mInterstitialAd!!.loadAd(adRequest)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun loadBannerAd(adView: AdView) {
        try {
            adView.loadAd(AdRequest.Builder().build())
            // The listener only toggles visibility: the view is hidden after a failed load and
            // shown once an ad arrives.
            adView.adListener = object :AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    adView.visibility= View.GONE
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView.visibility= View.VISIBLE
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private lateinit var mInstance: AndroidApplication

        @Synchronized
        fun getInstance(): AndroidApplication = mInstance
    }
}
