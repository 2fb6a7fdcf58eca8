/*
 * Wraps one private SharedPreferences file with typed getter/setter pairs; every write uses
 * apply(), so it is committed asynchronously and the call returns at once. The moreApps property
 * stores a list as a single JSON string via Gson, and two boolean flags live under private keys
 * reachable only through their properties. The companion constants give callers shared key names
 * for the typed methods.
 */
package com.rennovan.touch.like.iphone.data.pref

import android.content.Context
import android.content.SharedPreferences
import com.rennovan.touch.like.iphone.model.MoreAppsFIrebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AppPreferencesHelper constructor(context: Context, prefFileName: String) {

    /**
     * Assigned once in init from the file name passed to the constructor.
     */
    private var prefs: SharedPreferences

    init {
        prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
    }

    /**
     * Removes every key in this file, including the JSON list and both private flags.
     */
    fun clearPreferences() {
        prefs.edit().clear().apply()
    }

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    fun setLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return prefs.getLong(key, defaultValue)
    }

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * A stored null value also falls back to defaultValue, so the result is never null.
     */
    fun getString(key: String, defaultValue: String): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    var moreApps: ArrayList<MoreAppsFIrebase>?
    get() {
        try {
            val type = object : TypeToken<List<MoreAppsFIrebase>>() {
            }.type
            return Gson().fromJson<ArrayList<MoreAppsFIrebase>>(
                    prefs.getString(KEY_MORE_APPS_DATA, null),
                    type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    set(result) {
        val json = Gson().toJson(result)
        prefs.edit().putString(KEY_MORE_APPS_DATA, json).apply()
    }

    companion object {
        const val KEY_DOUBLE_CLICK = "KEY_DOUBLE_CLICK"
        const val KEY_LONG_PRESS = "KEY_LONG_PRESS"
        const val KEY_ICON_SIZE = "KEY_ICON_SIZE"
        const val KEY_ICON_THEME = "KEY_ICON_THEME"
        const val FAVORITE_APP = "FAVORITE_APP"
        const val KEY_LAUNCH_COUNT = "KEY_LAUNCH_COUNT"
        const val KEY_BG_COLOR = "KEY_BG_COLOR"
        const val KEY_ICON_COLOR = "KEY_ICON_COLOR"
        const val KEY_ICON_TEXT_COLOR = "KEY_ICON_TEXT_COLOR"
        const val KEY_BG_TRANSPARENCY = "KEY_BG_TRANSPARENCY"
        const val KEY_ICON_TRANSPARENCY = "KEY_ICON_TRANSPARENCY"
        /**
         * These three keys are private, so their values are read and written only through
         * isMoreApps, isServiceRunning and moreApps.
         */
        private const val KEY_MORE_APPS = "KEY_MORE_APPS"
        private const val KEY_SERVICE_RUNNING = "KEY_SERVICE_RUNNING"
        private const val KEY_MORE_APPS_DATA = "KEY_MORE_APPS_DATA"
        const val KEY_MORE_APPS_FIREBASE = "KEY_MORE_APPS_FIREBASE"

    }

    var isMoreApps: Boolean
        get() {
            // Reads false until the setter has stored a value.
            return prefs.getBoolean(KEY_MORE_APPS, false)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_MORE_APPS, value).apply()
        }

    var isServiceRunning: Boolean
        get() {
            // Same default: false when nothing has been stored yet.
            return prefs.getBoolean(KEY_SERVICE_RUNNING, false)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_SERVICE_RUNNING, value).apply()
        }
}
