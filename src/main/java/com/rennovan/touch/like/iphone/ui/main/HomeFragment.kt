/*
 * Drives the home screen that switches the floating MainService on and off and opens its settings
 * screens. onViewCreated runs init, which loads the banner, mirrors pref.isServiceRunning onto the
 * switch and tries to start the service, then attaches the switch listener; initListeners then
 * wires the rows to one shared click listener. startService handles each switch change: it starts
 * the service when overlay drawing is allowed, otherwise it opens the system overlay settings and
 * onActivityResult finishes the job. onResume unchecks the switch if the permission was withdrawn,
 * and six of the seven rows open their screen only while pref.isServiceRunning is true.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.base.BaseFragment
import com.rennovan.touch.like.iphone.ui.display.DisplayActivity
import com.rennovan.touch.like.iphone.utils.AppConstant
import com.google.android.gms.ads.AdView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class HomeFragment : BaseFragment(R.layout.fragment_home) {

    /**
     * Request code sent with the overlay settings intent and matched in onActivityResult to
     * recognise that returning call.
     */
    val requestCodeDrawOverlay = 77

    private fun init() {
        androidApplication.loadBannerAd(requireView().findViewById(R.id.adView))
        requireView().findViewById<SwitchCompat>(R.id.swAssistiveTouch).isChecked = pref.isServiceRunning
        // Runs before the listener is attached, so opening the screen starts the service and turns
        // the switch on, or asks for the overlay permission, without touching the switch callback.
        startService(true)

        requireView().findViewById<SwitchCompat>(R.id.swAssistiveTouch).let {
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                startService(isChecked)
            }
        }
    }

    /**
     * Called from init and from the switch listener with the switch's new state.
     */
    private fun startService(isChecked: Boolean) {
        if (isChecked) {
            // Below Android 6.0 (API 23) overlay drawing needs no runtime grant, so the service
            // starts directly. From 6.0 up, a missing grant sends the user to this package's
            // overlay settings page instead, and the switch is left as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${activity?.application?.packageName}")
                )
                startActivityForResult(intent, requestCodeDrawOverlay)
            } else {
                // Assigning the value the switch already holds fires no change callback, so coming
                // from the listener this does not loop back into startService.
                requireView().findViewById<SwitchCompat>(R.id.swAssistiveTouch).isChecked = isChecked
                activity?.startService(Intent(activity, MainService::class.java))
            }
        } else {
            // Stopping needs no permission check and runs whatever the overlay grant is.
            activity?.stopService(Intent(activity, MainService::class.java))
        }
    }

    /**
     * resultCode is not used; the permission is read again instead, so a user who backs out
     * without granting leaves the switch unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeDrawOverlay) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
                // If the switch was off, this change fires the listener, which calls
                // startService(true) before the next line runs.
                requireView().findViewById<SwitchCompat>(R.id.swAssistiveTouch).isChecked = true
                activity?.startService(Intent(activity, MainService::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks for ads again only while the application's isLoaded flag is false, so coming back
        // to the screen does not reload ads that are already loaded.
        if (!androidApplication.isLoaded) {
            androidApplication.loadAds()
        }
        // Restarts the banner's ad refresh each time the fragment returns to the foreground.
        requireView().findViewById<AdView>(R.id.adView).resume()
        // Runs after the listener is attached: the switch keeps the user's choice, and turning it
        // off here because the overlay permission was taken away also stops the service.
        requireView().findViewById<SwitchCompat>(R.id.swAssistiveTouch).let { it.isChecked = it.isChecked && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) }
    }

    private fun initListeners() {
        requireView().findViewById<LinearLayout>(R.id.llEnableAssistiveTouch).setOnClickListener(click)
        requireView().findViewById<LinearLayout>(R.id.llChangeAssistiveIcon).setOnClickListener(click)
        requireView().findViewById<LinearLayout>(R.id.llPanelBGColor).setOnClickListener(click)
        requireView().findViewById<LinearLayout>(R.id.llPanelIconColor).setOnClickListener(click)
        requireView().findViewById<LinearLayout>(R.id.llPanelIconTextColor).setOnClickListener(click)
        requireView().findViewById<LinearLayout>(R.id.llDisplay).setOnClickListener(click)
        requireView().findViewById<LinearLayout>(R.id.llGesturesSettings).setOnClickListener(click)
    }

    /**
     * Shared by all seven rows, which are told apart by view id.
     */
    val click = View.OnClickListener {
        when (it.id) {
            R.id.llEnableAssistiveTouch -> {
                // Toggling fires the switch's change listener, so tapping this row acts exactly
                // like tapping the switch.
                requireView().findViewById<SwitchCompat>(R.id.swAssistiveTouch).toggle()
            }
            // This row and the next three open the same activity and differ only in the EXTRA_TYPE
            // value they pass.
            R.id.llChangeAssistiveIcon -> {
                // The gate reads the stored pref.isServiceRunning flag, not the switch, so a
                // switch that was just turned on still gets the toast while that flag is false.
                if (pref.isServiceRunning) {
                    tryAds {
                        activity?.startActivity<ChangeAssistiveIconActivity>(AppConstant.EXTRA_TYPE to AppConstant.EXTRA_TYPE_ICON)
                    }
                } else {
                    activity?.toast("Please Enable Assistive Touch First!")
                }
            }
            R.id.llPanelBGColor -> {
                if (pref.isServiceRunning) {
                    tryAds {
                        activity?.startActivity<ChangeAssistiveIconActivity>(AppConstant.EXTRA_TYPE to AppConstant.EXTRA_TYPE_BG_COLOR)
                    }
                } else {
                    activity?.toast("Please Enable Assistive Touch First!")
                }
            }
            R.id.llPanelIconColor -> {
                if (pref.isServiceRunning) {
                    tryAds {
                        activity?.startActivity<ChangeAssistiveIconActivity>(AppConstant.EXTRA_TYPE to AppConstant.EXTRA_TYPE_ICON_COLOR)
                    }
                } else {
                    activity?.toast("Please Enable Assistive Touch First!")
                }
            }
            R.id.llPanelIconTextColor -> {
                if (pref.isServiceRunning) {
                    tryAds {
                        activity?.startActivity<ChangeAssistiveIconActivity>(AppConstant.EXTRA_TYPE to AppConstant.EXTRA_TYPE_ICON_TEXT_COLOR)
                    }
                } else {
                    activity?.toast("Please Enable Assistive Touch First!")
                }
            }
            R.id.llDisplay -> {
                if (pref.isServiceRunning) {
                    tryAds {
                        activity?.startActivity<DisplayActivity>()
                    }
                } else {
                    activity?.toast("Please Enable Assistive Touch First!")
                }
            }
            R.id.llGesturesSettings -> {
                if (pref.isServiceRunning) {
                    tryAds {
                        activity?.startActivity<GesturesSettingsActivity>()
                    }
                } else {
                    activity?.toast("Please Enable Assistive Touch First!")
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers find views through requireView, which only succeeds once onCreateView has
        // returned, so they cannot run earlier in the lifecycle.
        init()
        initListeners()
    }
}
