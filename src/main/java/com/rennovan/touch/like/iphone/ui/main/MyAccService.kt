/*
 * An accessibility service used as a command receiver: when it is started with an Intent whose
 * action is one of the AppConstant names, it performs the matching system-wide action. These cover
 * back, home, recents, notifications, quick settings and the power dialog. Accessibility events
 * themselves are ignored.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import com.rennovan.touch.like.iphone.utils.AppConstant

class MyAccService : AccessibilityService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An Intent without an action, or with an unknown one, performs nothing and is passed
        // straight to the superclass.
        if (intent != null && intent.action != null) {
            if (intent.action == AppConstant.BACK) {
                performGlobalAction(GLOBAL_ACTION_BACK)
            }
            if (intent.action == AppConstant.HOME) {
                performGlobalAction(GLOBAL_ACTION_HOME)
            }
            if (intent.action == AppConstant.RECENT) {
                performGlobalAction(GLOBAL_ACTION_RECENTS)
            }
            if (intent.action == AppConstant.NOTIFICATION) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS)
            }
            if (intent.action == AppConstant.EXPAND_NOTIFICATION) {
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS)
            }
            if (intent.action == AppConstant.POWER) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onAccessibilityEvent(accessibilityEvent: AccessibilityEvent) {

    }

    override fun onInterrupt() {
    }
}
