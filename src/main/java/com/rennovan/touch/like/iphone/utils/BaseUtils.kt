package com.rennovan.touch.like.iphone.utils

import android.app.Application
import android.content.Context

/**
 * Keeps the application context for the utilities that are called without one.
 */
class BaseUtils {

    companion object {

        lateinit var context: Context

        fun init(application: Application) {
            context = application.applicationContext
        }
    }
}
