/*
 * Shows the actions assigned to the double-click and long-press gestures and lets the user change
 * each one. init reads the two labels from preferences, falling back to the back and recent apps
 * strings. Tapping a row opens ChooseActionActivity with the matching gesture type and request
 * code. onActivityResult then writes the returned action name into the matching label.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.internals.AnkoInternals

class GesturesSettingsActivity : BaseActivity(R.layout.activity_gestures_settins) {

    companion object {
        /**
         * The two request codes tie each result back to the row that opened the chooser;
         * onActivityResult checks each one separately.
         */
        const val REQUEST_CHOOSE_ACTION_DOUBLE_CLICK = 77
        const val REQUEST_CHOOSE_ACTION_LONG_PRESS = 78
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.gesture_settings)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(click)
        findViewById<LinearLayout>(R.id.llDoubleClick).setOnClickListener(click)
        findViewById<LinearLayout>(R.id.llLongPress).setOnClickListener(click)
    }

    private fun init() {
        val adView = findViewById<AdView>(R.id.adView)
        androidApplication.loadBannerAd(adView)

        // ChooseActionActivity writes these same two keys, so these labels show the last saved
        // choice.
        findViewById<TextView>(R.id.tvDoubleClick).text =
            pref.getString("KEY_DOUBLE_CLICK", resources.getString(R.string.back))
        findViewById<TextView>(R.id.tvLongPress).text =
            pref.getString("KEY_LONG_PRESS", resources.getString(R.string.recent_apps))
    }

    private val click = View.OnClickListener { view ->
        when (view.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.llDoubleClick -> {
                // The pair becomes the EXTRA_TYPE extra, which the chooser uses to decide which
                // preference key to write.
                AnkoInternals.internalStartActivityForResult(
                    this, ChooseActionActivity::class.java,
                    REQUEST_CHOOSE_ACTION_DOUBLE_CLICK,
                    arrayOf(AppConstant.EXTRA_TYPE to AppConstant.EXTRA_TYPE_DOUBLE_CLICK)
                )
            }

            R.id.llLongPress -> {
                AnkoInternals.internalStartActivityForResult(
                    this, ChooseActionActivity::class.java,
                    REQUEST_CHOOSE_ACTION_LONG_PRESS,
                    arrayOf(AppConstant.EXTRA_TYPE to AppConstant.EXTRA_TYPE_LONG)
                )
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView).resume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK updates a label; leaving the chooser with back gives RESULT_CANCELED, so
        // the old text stays.
        if (requestCode == REQUEST_CHOOSE_ACTION_DOUBLE_CLICK && resultCode == RESULT_OK) {
            findViewById<TextView>(R.id.tvDoubleClick).text =
                data?.extras?.getString(AppConstant.EXTRA_ACTION_NAME)
        }
        if (requestCode == REQUEST_CHOOSE_ACTION_LONG_PRESS && resultCode == RESULT_OK) {
            findViewById<TextView>(R.id.tvLongPress).text =
                data?.extras?.getString(AppConstant.EXTRA_ACTION_NAME)
        }
    }
}
