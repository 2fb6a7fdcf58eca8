/*
 * Forwards error messages to Android's log at error level.
 */
package com.rennovan.touch.like.iphone.utils

import android.util.Log

class AppLogger {

    companion object {

        fun e(tag: String, message: String) {
            Log.e(tag, message)
        }
    }
}
