package com.rennovan.touch.like.iphone.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtil {

    companion object {

        /**
         * Whether the device has a connected network, read through BaseUtils' context.
         */
        @Suppress("DEPRECATION")
        fun isNetworkAvailable(): Boolean {
            val connectivityManager =
                BaseUtils.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }
}
