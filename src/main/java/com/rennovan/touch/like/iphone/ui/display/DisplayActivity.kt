/*
 * Lets the user tune icon size, icon opacity and panel background opacity with three sliders, each
 * stored in pref and passed on to MainService. init restores every slider from its key before
 * attaching listeners, so restoring triggers no clamping, saving or service call. While dragging,
 * onProgressChanged enforces a floor and records the value in a field, and on release
 * onStopTrackingTouch writes that field to pref and starts MainService with an action naming the
 * setting. A preview panel shows the stored background color and opacity, and only the
 * panel-opacity slider updates it, on release.
 */
package com.rennovan.touch.like.iphone.ui.display

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.rennovan.touch.like.iphone.ui.main.MainService
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.google.android.gms.ads.AdView
import com.makeramen.roundedimageview.RoundedImageView

class DisplayActivity : BaseActivity(R.layout.activity_display) {
    /**
     * The values a release stores: the restored ones until onProgressChanged runs for that slider.
     */
    var iconSize = 0
    var iconTransparency = 0
    var iconBackgroundTransparency = 0
    /**
     * Shared click handler in which only the back arrow reacts, by closing this screen.
     */
    val click = View.OnClickListener {
        when(it?.id){
            R.id.ivBack->{
                finish()
            }
        }
    }

    private fun init() {

        val adView = findViewById<AdView>(R.id.adView)
        androidApplication.loadBannerAd(adView)
        val sbIconSize = findViewById<SeekBar>(R.id.sbIconSize)
        // When nothing is stored the defaults are size 50 and full opacity 255 for both
        // transparency sliders.
        sbIconSize.progress = pref.getInt("KEY_ICON_SIZE", 50)
        val sbIconTransparency: SeekBar = findViewById<SeekBar>(R.id.sbIconTransparency)
        sbIconTransparency.progress = pref.getInt("KEY_ICON_TRANSPARENCY", 255)
        val sbPanelTransparency: SeekBar = findViewById<SeekBar>(R.id.sbPanelBackgroundTransperency)
        sbPanelTransparency.progress = pref.getInt("KEY_BG_TRANSPARENCY", 255)
        iconSize = sbIconSize.progress
        iconTransparency = sbIconTransparency.progress
        iconBackgroundTransparency = sbPanelTransparency.progress
        val ivPanel: RoundedImageView = findViewById<RoundedImageView>(R.id.ivPreview)
        // The cast expects the preview's current background to be a GradientDrawable, whose alpha
        // runs from 0 (clear) to 255 (opaque).
        val ivPanelBackground = ivPanel.background.current as GradientDrawable
        ivPanelBackground.alpha = pref.getInt("KEY_BG_TRANSPARENCY", 255)
        // KEY_BG_COLOR holds a color resource id rather than a color, so it is resolved here,
        // defaulting to colorBG1st.
        ivPanelBackground.setColor(
            ContextCompat.getColor(
                this, pref.getInt(
                    "KEY_BG_COLOR",
                    R.color.colorBG1st
                )
            )
        )
        sbIconSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The floor is 30: a lower value resets the slider, and that reset comes back
                // through this callback as 30, so iconSize ends at 30; dragging to 12, for
                // example, stores 30.
                if (progress < 30) {
                    sbIconSize.progress = 30
                } else {
                    iconSize = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Saving only on release means one drag causes a single pref write and a single
            // service start rather than one per step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                pref.setInt("KEY_ICON_SIZE", iconSize)
                val intent = Intent(this@DisplayActivity, MainService::class.java)
                intent.action = AppConstant.ACTION_ICON_SIZE
                startService(intent)
            }
        })
        sbIconTransparency.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The same clamping with a floor of 20, which is about 8% of full opacity (20 of
                // 255).
                if (progress < 20) {
                    sbIconTransparency.progress = 20
                } else {
                    iconTransparency = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                pref.setInt("KEY_ICON_TRANSPARENCY", iconTransparency)
                val intent = Intent(this@DisplayActivity, MainService::class.java)
                intent.action = AppConstant.ACTION_ICON_TRANSPARENCY
                startService(intent)
            }
        })
        sbPanelTransparency.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The same floor of 20 applies to the panel background alpha.
                if (progress < 20) {
                    sbPanelTransparency.progress = 20
                } else {
                    iconBackgroundTransparency = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The preview follows only on release, using the last recorded value rather than
                // the live slider position.
                ivPanelBackground.alpha = iconBackgroundTransparency
                pref.setInt("KEY_BG_TRANSPARENCY", iconBackgroundTransparency)
                val intent = Intent(this@DisplayActivity, MainService::class.java)
                intent.action = AppConstant.ACTION_PANEL_BACKGROUND_TRANSPARENCY
                startService(intent)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()

        val title = findViewById<TextView>(R.id.tvTitle)
        title.text = resources.getString(R.string.display_settings)

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(click)


    }

    override fun onResume() {
        super.onResume()
        val adView = findViewById<AdView>(R.id.adView)
        // AdView.resume restarts the banner's loading and refresh once the screen is visible
        // again.
        adView.resume()
    }
}
