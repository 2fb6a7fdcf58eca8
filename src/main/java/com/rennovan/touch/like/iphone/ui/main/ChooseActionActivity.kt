/*
 * Shows a fixed list of sixteen gesture actions and returns the one the user taps to the screen
 * that launched it. onCreate reads the gesture type from the launch intent, fills
 * ChooseActionAdapter and wires one shared click listener. That listener sends the back arrow to
 * onBackPressed and row taps to tryAds, using the position stored in each row's tag. tryAds and
 * onBackPressed both call androidApplication.requestNewInterstitial first: when it returns false
 * they act at once, otherwise they defer the same work to an onAdClosed callback. A chosen action
 * is saved in preferences under a key picked by the type and also sent back as a result extra.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.rennovan.touch.like.iphone.model.ChooseAction
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.rennovan.touch.like.iphone.utils.AppLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

class ChooseActionActivity : BaseActivity(R.layout.activity_choose_action) {

    private lateinit var chooseActionAdapter: ChooseActionAdapter
    /**
     * Set in onCreate from EXTRA_TYPE, defaulting to EXTRA_TYPE_ICON when the key is missing;
     * tryAds compares it with EXTRA_TYPE_DOUBLE_CLICK and EXTRA_TYPE_LONG to pick the preference
     * key.
     */
    lateinit var type: String

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adView = findViewById<AdView>(R.id.adView)
        androidApplication.loadBannerAd(adView)
        val extras = intent.extras
        type = extras?.getString(AppConstant.EXTRA_TYPE, AppConstant.EXTRA_TYPE_ICON)!!
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.choose_action)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(click)
        // The activity's own click listener is handed to the adapter, so row taps come back here
        // and are told apart from the back arrow by view id.
        chooseActionAdapter = ChooseActionAdapter(R.layout.listitem_choose_action, click)
        findViewById<RecyclerView>(R.id.rvActions).adapter = chooseActionAdapter
        // The order of the adds fixes the positions that rows report: index 0 is notification, 2
        // is back, 4 is recent apps and 15 is wifi, so tryAds(2) picks the back entry.
        val lstActions = ArrayList<ChooseAction>()
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.notification),
                R.drawable.ic_notification
            )
        )
        lstActions.add(ChooseAction(resources.getString(R.string.device), R.drawable.ic_device))
        lstActions.add(ChooseAction(resources.getString(R.string.back), R.drawable.ic_back))
        lstActions.add(ChooseAction(resources.getString(R.string.home), R.drawable.ic_home))
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.recent_apps),
                R.drawable.ic_recent
            )
        )
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.fav_apps),
                R.drawable.ic_favorite
            )
        )
        lstActions.add(ChooseAction(resources.getString(R.string.power), R.drawable.ic_power))
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.rotate_screen),
                R.drawable.ic_rotate
            )
        )
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.sound_ring),
                R.drawable.ic_sound_mode
            )
        )
        lstActions.add(ChooseAction(resources.getString(R.string.more), R.drawable.ic_more))
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.volume_down),
                R.drawable.ic_volume_down
            )
        )
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.volume_up),
                R.drawable.ic_volume_up
            )
        )
        lstActions.add(ChooseAction(resources.getString(R.string.more_apps), R.drawable.ic_apps))
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.brightness),
                R.drawable.ic_brightness_half
            )
        )
        lstActions.add(
            ChooseAction(
                resources.getString(R.string.bluetooth),
                R.drawable.ic_bluetooth
            )
        )
        lstActions.add(ChooseAction(resources.getString(R.string.wifi), R.drawable.ic_wifi))
        chooseActionAdapter.addAll(lstActions)
    }

    private val click = View.OnClickListener { view ->
        when (view.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.llMain -> {
                // The adapter stored the row's position as its tag while binding, so this cast
                // gives the index into the list built in onCreate.
                val position = view.tag as Int
                tryAds(position)
            }
        }
    }

    // Stores the chosen action right away, or once the interstitial ad has been closed
    private fun tryAds(position: Int) {
        try {
            // When requestNewInterstitial returns false the choice is saved and the screen closes
            // at once; for example, in double-click mode, tapping position 2 writes the back label
            // under KEY_DOUBLE_CLICK and returns it as EXTRA_ACTION_NAME.
            if (!androidApplication.requestNewInterstitial()) {
                AppLogger.e(TAG, "Ad not loaded")
                // A type other than the two gesture types, such as the default icon type, saves
                // nothing and leaves the screen open.
                if (type == AppConstant.EXTRA_TYPE_DOUBLE_CLICK) {
                    pref.setString(
                        "KEY_DOUBLE_CLICK",
                        chooseActionAdapter.getItem(position).actionName ?: ""
                    )
                    // The launch intent is reused as the result, so it still carries EXTRA_TYPE
                    // next to the action name.
                    intent.putExtra(
                        AppConstant.EXTRA_ACTION_NAME,
                        chooseActionAdapter.getItem(position).actionName
                    )
                    setResult(RESULT_OK, intent)
                    finish()
                } else if (type == AppConstant.EXTRA_TYPE_LONG) {
                    pref.setString("KEY_LONG_PRESS", chooseActionAdapter.getItem(position).actionName ?: "")
                    intent.putExtra(
                        AppConstant.EXTRA_ACTION_NAME,
                        chooseActionAdapter.getItem(position).actionName
                    )
                    setResult(RESULT_OK, intent)
                    finish()
                }
            } else {
                AppLogger.e(TAG, "Ad loaded")
                // Saving is deferred until the interstitial is closed; the listener captures
                // position, so the same row is used when it fires.
                androidApplication.mInterstitialAd?.setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        // The listener and the shared mInterstitialAd and adRequest fields are
                        // cleared before loadAds is called, so later screens see no leftover ad or
                        // listener from this one.
                        androidApplication.mInterstitialAd?.setAdListener(null)
                        androidApplication.mInterstitialAd = null
                        androidApplication.adRequest = null
                        androidApplication.loadAds()
                        if (type == AppConstant.EXTRA_TYPE_DOUBLE_CLICK) {
                            pref.setString(
                                "KEY_DOUBLE_CLICK",
                                chooseActionAdapter.getItem(position).actionName ?: ""
                            )
                            intent.putExtra(
                                AppConstant.EXTRA_ACTION_NAME,
                                chooseActionAdapter.getItem(position).actionName
                            )
                            setResult(RESULT_OK, intent)
                            finish()
                        } else if (type == AppConstant.EXTRA_TYPE_LONG) {
                            pref.setString(
                                "KEY_LONG_PRESS",
                                chooseActionAdapter.getItem(position).actionName ?: ""
                            )
                            intent.putExtra(
                                AppConstant.EXTRA_ACTION_NAME,
                                chooseActionAdapter.getItem(position).actionName
                            )
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // Any exception from ad handling or saving is only printed, and the activity stays
            // open.
            e.printStackTrace()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Loading starts again only when androidApplication reports that no ad is loaded, so an ad
        // that is already loaded is kept.
        if (!androidApplication.isLoaded) {
            androidApplication.loadAds()
        }
        findViewById<AdView>(R.id.adView).resume()
    }


    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and keeps its
     * current label; like tryAds, it waits for onAdClosed when requestNewInterstitial returns
     * true.
     */
    override fun onBackPressed() {
        try {
            if (!androidApplication.requestNewInterstitial()) {
                AppLogger.e(TAG, "Ad not loaded")
                finish()
            } else {
                AppLogger.e(TAG, "Ad loaded")
                androidApplication.mInterstitialAd?.setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        androidApplication.mInterstitialAd?.setAdListener(null)
                        androidApplication.mInterstitialAd = null
                        androidApplication.adRequest = null
                        androidApplication.loadAds()
                        finish()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
