package com.rennovan.touch.like.iphone.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

class KeyboardUtil {

    companion object {

        /**
         * Hides the soft keyboard from the focused view; does nothing when no view has focus.
         */
        fun hideKeyboard(activity: Activity) {
            val view = activity.currentFocus ?: return
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
