/*
 * Lets the user pick one assistive-panel setting from a list: an icon theme drawable, a background
 * color, an icon color or an icon text color, chosen by the type in the launching intent's extras.
 * init reads that type, sets the title and fills the adapter with the matching resource ids.
 * onClick then reads the tapped item's position from its view tag, stores that item's id in
 * preferences under a key chosen by the same type, and starts MainService with the matching
 * action. Back navigation goes through tryAds before finishing, and onResume reloads ads when
 * needed and resumes the banner.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseActivity
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.google.android.gms.ads.AdView

class ChangeAssistiveIconActivity : BaseActivity(R.layout.activity_change_assistive_icon),
    View.OnClickListener {
    /**
     * Both init and onClick branch on this value, so the stored key always matches the list that
     * was shown.
     */
    var type: String? = null
    /**
     * Set in init, which onCreate calls, so item clicks can read from it afterwards.
     */
    lateinit var assistiveIconAdapter: AssistiveIconAdapter
    private fun init() {

        androidApplication.loadBannerAd(findViewById(R.id.adView))

        // The default applies only when extras exist but lack the key; with no extras at all, type
        // stays null.
        type = intent.extras?.getString(AppConstant.EXTRA_TYPE, AppConstant.EXTRA_TYPE_ICON)

        assistiveIconAdapter =
            AssistiveIconAdapter(R.layout.listitem_assistive_icon, this, type)
        findViewById<RecyclerView>(R.id.rvTheme).adapter = assistiveIconAdapter


        // Twenty theme drawables; a tap at position 4 stores theme_5's id.
        val iconThemes = arrayListOf(
            R.drawable.theme_1,
            R.drawable.theme_2,
            R.drawable.theme_3,
            R.drawable.theme_4,
            R.drawable.theme_5,
            R.drawable.theme_6,
            R.drawable.theme_7,
            R.drawable.theme_8,
            R.drawable.theme_9,
            R.drawable.theme_10,
            R.drawable.theme_11,
            R.drawable.theme_12,
            R.drawable.theme_13,
            R.drawable.theme_14,
            R.drawable.theme_15,
            R.drawable.theme_16,
            R.drawable.theme_17,
            R.drawable.theme_18,
            R.drawable.theme_19,
            R.drawable.theme_20
            )

        // Twelve background color resource ids, used only by the background color type.
        val bgColor = arrayListOf(
            R.color.colorBG1st,
            R.color.colorBG2nd,
            R.color.colorBG3rd,
            R.color.colorBG4th,
            R.color.colorBG5th,
            R.color.colorBG6th,
            R.color.colorBG7th,
            R.color.colorBG8th,
            R.color.colorBG9th,
            R.color.colorBG10th,
            R.color.colorBG11th,
            R.color.colorBG12th

        )

        // Forty-eight color resource ids, shared by both the icon color and icon text color types.
        val iconColor = arrayListOf(
            R.color.colorIcon1st,
            R.color.colorIcon2nd,
            R.color.colorIcon3rd,
            R.color.colorIcon4th,
            R.color.colorIcon5th,
            R.color.colorIcon6th,
            R.color.colorIcon7th,
            R.color.colorIcon8th,
            R.color.colorIcon9th,
            R.color.colorIcon10th,
            R.color.colorIcon11th,
            R.color.colorIcon12th,
            R.color.colorIcon13th,
            R.color.colorIcon14th,
            R.color.colorIcon15th,
            R.color.colorIcon16th,
            R.color.colorIcon17th,
            R.color.colorIcon18th,
            R.color.colorIcon19th,
            R.color.colorIcon20th,
            R.color.colorIcon21st,
            R.color.colorIcon22nd,
            R.color.colorIcon23rd,
            R.color.colorIcon24th,
            R.color.colorIcon25th,
            R.color.colorIcon26th,
            R.color.colorIcon27th,
            R.color.colorIcon28th,
            R.color.colorIcon29th,
            R.color.colorIcon30th,
            R.color.colorIcon31st,
            R.color.colorIcon322d,
            R.color.colorIcon33rd,
            R.color.colorIcon34th,
            R.color.colorIcon35th,
            R.color.colorIcon36th,
            R.color.colorIcon37th,
            R.color.colorIcon38th,
            R.color.colorIcon39th,
            R.color.colorIcon40th,
            R.color.colorIcon41st,
            R.color.colorIcon422d,
            R.color.colorIcon43rd,
            R.color.colorIcon44th,
            R.color.colorIcon45th,
            R.color.colorIcon46th,
            R.color.colorIcon47th,
            R.color.colorIcon48th

        )

        // There is no else branch, so a null or unknown type leaves the list empty and the title
        // unchanged.
        when (type) {
            AppConstant.EXTRA_TYPE_ICON -> {
                findViewById<TextView>(R.id.tvTitle).text =
                    resources.getString(R.string.change_assistive_icon)
                assistiveIconAdapter.addAll(iconThemes)
            }
            AppConstant.EXTRA_TYPE_BG_COLOR -> {
                findViewById<TextView>(R.id.tvTitle).text =
                    resources.getString(R.string.panel_background_color)
                assistiveIconAdapter.addAll(bgColor)
            }
            AppConstant.EXTRA_TYPE_ICON_COLOR -> {
                findViewById<TextView>(R.id.tvTitle).text =
                    resources.getString(R.string.panel_icon_color)
                assistiveIconAdapter.addAll(iconColor)
            }
            AppConstant.EXTRA_TYPE_ICON_TEXT_COLOR -> {
                findViewById<TextView>(R.id.tvTitle).text =
                    resources.getString(R.string.panel_icon_text_color)
                // Reuses the icon color list, so this type offers the same choices as the icon
                // color type but is saved under its own key.
                assistiveIconAdapter.addAll(iconColor)
            }
        }



        // Only the back arrow is wired here; list item clicks reach onClick through the llMain id.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onBackPressed() {
        // finish is passed as the block to tryAds, so whether and when the screen closes depends
        // on tryAds.
        tryAds {
            finish()
        }

    }

    /**
     * Dispatches on the clicked view's id, handling list items (llMain) and the back arrow
     * (ivBack).
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llMain -> {
                // The item view's tag must hold its Int position, or this cast throws; position 2
                // in background mode selects colorBG3rd.
                val pos: Int = v.tag as Int
                when (type) {
                    AppConstant.EXTRA_TYPE_ICON -> {
                        // What is saved is the resource id taken from the adapter, not a resolved
                        // color or bitmap.
                        pref.setInt("KEY_ICON_THEME", assistiveIconAdapter.getItem(pos))
                        // The intent carries only an action and no value, and the preference is
                        // written before the service is started.
                        Intent(this, MainService::class.java).apply {
                            action = AppConstant.ACTION_ICON_THEME
                        }.also { startService(it) }
                    }
                    AppConstant.EXTRA_TYPE_BG_COLOR -> {
                        pref.setInt("KEY_BG_COLOR", assistiveIconAdapter.getItem(pos))
                        Intent(this, MainService::class.java).apply {
                            action = AppConstant.ACTION_BG_COLOR
                        }.also { startService(it) }
                    }
                    AppConstant.EXTRA_TYPE_ICON_COLOR -> {
                        pref.setInt("KEY_ICON_COLOR", assistiveIconAdapter.getItem(pos))
                        Intent(this, MainService::class.java).apply {
                            action = AppConstant.ACTION_ICON_COLOR
                        }.also { startService(it) }
                    }
                    AppConstant.EXTRA_TYPE_ICON_TEXT_COLOR -> {
                        pref.setInt("KEY_ICON_TEXT_COLOR", assistiveIconAdapter.getItem(pos))
                        Intent(this, MainService::class.java).apply {
                            action = AppConstant.ACTION_ICON_TEXT_COLOR
                        }.also { startService(it) }
                    }
                }
            }
            R.id.ivBack -> {
                // Sends the back arrow through the same tryAds path as the system back gesture.
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Requests ads again only when the application reports none loaded.
        if (!androidApplication.isLoaded) {
            androidApplication.loadAds()
        }
        // Resumes the banner that init started loading.
        findViewById<AdView>(R.id.adView).resume()
    }
}
