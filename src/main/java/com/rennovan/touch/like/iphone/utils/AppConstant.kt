/*
 * Gathers shared values in one companion object, read as AppConstant.NAME with no instance: a
 * timeout and a base address that stay reassignable at run time, extra keys for passing data
 * between screens, and string keys that name actions and stored settings.
 */
package com.rennovan.touch.like.iphone.utils

class AppConstant {

    companion object {

        /**
         * Declared var, so a change made anywhere is seen by every later reader.
         */
        var TIME_OUT: Long = 60

        var BASE_URL = "http://moreapps.example/more_app/"

        val EXTRA_PAGE_POSITION = "EXTRA_PAGE_POSITION"

        /**
         * These extra names are only keys; what travels under each one is chosen by the code that
         * sends and reads it.
         */
        val EXTRA_TYPE = "EXTRA_TYPE"
        val EXTRA_TYPE_BG_COLOR = "EXTRA_TYPE_BG_COLOR"
        val EXTRA_TYPE_ICON = "EXTRA_TYPE_ICON"
        val EXTRA_TYPE_ICON_COLOR = "EXTRA_TYPE_ICON_COLOR"
        val EXTRA_TYPE_ICON_TEXT_COLOR = "EXTRA_TYPE_ICON_TEXT_COLOR"
        val EXTRA_TYPE_DOUBLE_CLICK = "EXTRA_TYPE_DOUBLK"
        val EXTRA_TYPE_LONG = "EXTRA_TYPE_LONG"
        val EXTRA_ACTION_NAME = "EXTRA_ACTION_NAME"

        /**
         * Each action key is a distinct string, so code that compares against them should use
         * these constants rather than retyped text.
         */
        val NOTIFICATION = "com_rennovan_touch_by_mks_notification"
        val RECENT = "com_rennovan_touch_by_mks_recent"
        val BACK = "com_rennovan_touch_by_mks_back"
        val HOME = "com_rennovan_touch_by_mks_home"
        val POWER = "com_rennovan_touch_by_mks_power"
        val EXPAND_NOTIFICATION = "com_rennovan_touch_by_mks_exp_noti"

        val FAVORITE_ACTION = "com_rennovan_touch_by_mks_actions"
        val ACTION_ICON_THEME = "com_rennovan_touch_by_mks_theme"
        val ACTION_BG_COLOR = "com_rennovan_touch_by_mks_bg_color"
        val ACTION_ICON_COLOR = "com_rennovan_touch_by_mks_icon_color"
        val ACTION_ICON_TEXT_COLOR = "com_rennovan_touch_by_mks_icon_text_color"

        val ACTION_ICON_SIZE = "com_rennovan_touch_by_mks_icon_size"
        val ACTION_ICON_TRANSPARENCY = "com_rennovan_touch_by_mks_icon_transparency"
        val ACTION_PANEL_BACKGROUND_TRANSPARENCY = "com_rennovan_touch_by_mks_panel_background_transparency"
    }
}
