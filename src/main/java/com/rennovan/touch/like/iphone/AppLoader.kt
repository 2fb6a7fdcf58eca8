/*
 * Shows a full-screen, transparent loading dialog over an activity. The dialog and its content
 * view are built in the constructor, which needs a non-null activity. Calling start runs run on a
 * new thread, which posts the show back to the UI thread. dismiss hides the dialog and interrupts
 * the thread.
 */
package com.rennovan.touch.like.iphone

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat

class AppLoader(val activity: Activity?) : Thread() {
    private var dialog: Dialog? = null
    var view: View? = null

    init {
        // Throws if activity is null, so a loader can only be built for an existing activity.
        dialog = Dialog(activity!!, android.R.style.Theme_Light_NoTitleBar)
        if (dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = dialog!!.window
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = ContextCompat.getColor(activity, android.R.color.transparent)
                }
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }

        view = activity.layoutInflater.inflate(R.layout.dialog_app_loader, null)
        if (view != null && dialog != null) {
            dialog!!.setContentView(view!!)
        }

        // Defaults: touches outside the dialog do not close it, but the back key does.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    fun dismiss() {
        if (dialog != null) dialog!!.dismiss()
        interrupt()
    }

    override fun run() {
        super.run()
        if (activity != null) {
            // Dialogs must be shown on the UI thread; the finishing check and the caught
            // BadTokenException keep a closing activity from crashing the show.
            activity.runOnUiThread {
                try {
                    if (!activity.isFinishing) {
                        if (dialog != null) dialog!!.show()
                    }
                } catch (ignored: WindowManager.BadTokenException) {
                }
            }
        }

    }

    fun setCancelable(cancellable: Boolean) {
        if (dialog != null) dialog!!.setCancelable(cancellable)
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        if (dialog != null) dialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }
}
