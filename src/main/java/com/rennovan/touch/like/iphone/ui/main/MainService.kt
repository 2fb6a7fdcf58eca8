/*
 * Keeps a floating icon over other apps and, on demand, a full-screen overlay holding a panel of
 * action buttons. Touches on the icon pass through a GestureDetector: a confirmed tap opens the
 * main page, while a double tap or long press hands a stored action label to runAction. runAction
 * either swaps the panel to another page or closes it and performs the action. showPage removes
 * any old panel before adding a new one, so at most one is attached at a time, and onDestroy
 * removes both overlays.
 */
package com.rennovan.touch.like.iphone.ui.main

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rennovan.touch.like.iphone.AndroidApplication
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.data.pref.AppPreferencesHelper
import com.rennovan.touch.like.iphone.ui.custom.ImageTextView
import com.rennovan.touch.like.iphone.utils.AppConstant

/**
 * The floating assistive touch button over other apps. A tap opens the panel of actions; a double
 * tap and a long press run the actions stored for them. Settings screens send actions here to
 * re-apply what they stored.
 */
class MainService : Service() {

    private val pref by lazy { AndroidApplication.getInstance().appPreferencesHelper }
    private lateinit var windowManager: WindowManager
    private lateinit var ivIcon: ImageView
    private lateinit var iconParams: WindowManager.LayoutParams
    /**
     * Non-null exactly while the panel overlay is attached to windowManager; onStartCommand
     * redraws the panel only then.
     */
    private var panel: FrameLayout? = null

    /** 0 for the main page, else the label of the action that opens the page shown. */
    private var openPage = 0

    /** Each action's label and icon, as ChooseActionActivity lists them. */
    private val icons = mapOf(
        R.string.notification to R.drawable.ic_notification,
        R.string.device to R.drawable.ic_device,
        R.string.back to R.drawable.ic_back,
        R.string.home to R.drawable.ic_home,
        R.string.recent_apps to R.drawable.ic_recent,
        R.string.fav_apps to R.drawable.ic_favorite,
        R.string.power to R.drawable.ic_power,
        R.string.rotate_screen to R.drawable.ic_rotate,
        R.string.sound_ring to R.drawable.ic_sound_mode,
        R.string.more to R.drawable.ic_more,
        R.string.volume_down to R.drawable.ic_volume_down,
        R.string.volume_up to R.drawable.ic_volume_up,
        R.string.more_apps to R.drawable.ic_apps,
        R.string.brightness to R.drawable.ic_brightness_half,
        R.string.bluetooth to R.drawable.ic_bluetooth,
        R.string.wifi to R.drawable.ic_wifi
    )

    /**
     * Pages are slices of icons in insertion order: the first 7 labels (notification to power)
     * form the main page, the next 5 (rotate screen to volume up) the device page, and the last 4
     * (more apps to wifi) the more page. fav_apps has no entry, so showPage gets null for it and
     * builds the favourite slots instead. Reordering icons moves actions between pages.
     */
    private val pages = mapOf(
        0 to icons.keys.take(7),
        R.string.device to icons.keys.drop(7).take(5),
        R.string.more to icons.keys.drop(12)
    )

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        ivIcon = ImageView(this)
        // The size is 0 here; applyIconLook sets the real width and height before the view is
        // added.
        iconParams = overlayParams(0, 0)
        iconParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        val gestures = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Claiming the down event keeps the detector receiving the rest of the gesture;
            // returning false would lose taps and long presses.
            override fun onDown(e: MotionEvent): Boolean = true

            // Fires only after the double-tap timeout passes, so a double tap does not also open
            // the panel.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                showPage(0)
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Stored values are action labels, defaulting to the back and recent-apps labels.
                runAction(pref.getString(AppPreferencesHelper.KEY_DOUBLE_CLICK, getString(R.string.back)))
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                runAction(pref.getString(AppPreferencesHelper.KEY_LONG_PRESS, getString(R.string.recent_apps)))
            }
        })
        ivIcon.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
        applyIconLook()
        windowManager.addView(ivIcon, iconParams)
        pref.isServiceRunning = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The image, alpha and size are read again; updateViewLayout is needed because changed
            // params do not reach an already attached view on their own.
            AppConstant.ACTION_ICON_THEME, AppConstant.ACTION_ICON_SIZE, AppConstant.ACTION_ICON_TRANSPARENCY -> {
                applyIconLook()
                windowManager.updateViewLayout(ivIcon, iconParams)
            }
            // Panel colour, transparency and favourite changes rebuild the open page from the new
            // preferences; with no panel open, they take effect at the next showPage.
            AppConstant.ACTION_BG_COLOR, AppConstant.ACTION_PANEL_BACKGROUND_TRANSPARENCY, AppConstant.ACTION_ICON_COLOR,
            AppConstant.ACTION_ICON_TEXT_COLOR, AppConstant.FAVORITE_ACTION -> if (panel != null) showPage(openPage)
        }
        // A sticky service is restarted after being killed and then gets a null intent, which
        // matches no branch above.
        return START_STICKY
    }

    override fun onDestroy() {
        closePanel()
        windowManager.removeView(ivIcon)
        pref.isServiceRunning = false
        super.onDestroy()
    }

    /**
     * From Android O, overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use TYPE_PHONE.
     * FLAG_NOT_FOCUSABLE leaves key input and the back key with the app underneath.
     */
    private fun overlayParams(width: Int, height: Int) = WindowManager.LayoutParams(
        width, height,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    )

    private fun applyIconLook() {
        ivIcon.setImageResource(pref.getInt(AppPreferencesHelper.KEY_ICON_THEME, R.drawable.theme_1))
        ivIcon.imageAlpha = pref.getInt(AppPreferencesHelper.KEY_ICON_TRANSPARENCY, 255)
        // The stored size is in dp: the default 50 at density 2.0 gives 100 px.
        val size = (pref.getInt(AppPreferencesHelper.KEY_ICON_SIZE, 50) * resources.displayMetrics.density).toInt()
        iconParams.width = size
        iconParams.height = size
    }

    /** Shows the panel on a page; a tap outside it closes it. */
    private fun showPage(page: Int) {
        closePanel()
        // A page id found in pages yields its action buttons, each tinted from KEY_ICON_COLOR. Any
        // other id, such as fav_apps, yields the eight favourite slots 0 to 7.
        val items = pages[page]?.map { label ->
            item(getString(label), ContextCompat.getDrawable(this, icons.getValue(label))) { runAction(getString(label)) }
                .apply { setTint(pref.getInt(AppPreferencesHelper.KEY_ICON_COLOR, R.color.colorWhite)) }
        } ?: (0 until 8).map { favoriteItem(it) }
        val grid = GridLayout(this)
        // With three columns, the 7 main items fill rows of 3, 3 and 1, and the 8 favourites fill
        // rows of 3, 3 and 2.
        grid.columnCount = 3
        // A clickable grid consumes taps on its padding and gaps, so only taps outside it reach
        // the frame's closing listener.
        grid.isClickable = true
        val density = resources.displayMetrics.density
        val padding = (12 * density).toInt()
        grid.setPadding(padding, padding, padding, padding)
        val background = GradientDrawable()
        background.cornerRadius = 24 * density
        // The stored colour is a colour resource id, resolved here through ContextCompat.
        background.setColor(ContextCompat.getColor(this, pref.getInt(AppPreferencesHelper.KEY_BG_COLOR, R.color.colorBG1st)))
        background.alpha = pref.getInt(AppPreferencesHelper.KEY_BG_TRANSPARENCY, 255)
        grid.background = background
        items.forEach { grid.addView(it) }
        val frame = FrameLayout(this)
        frame.addView(grid, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The frame is added full screen below, so any tap outside the grid lands here.
        frame.setOnClickListener { closePanel() }
        windowManager.addView(frame, overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT))
        panel = frame
        openPage = page
    }

    private fun closePanel() {
        panel?.let { windowManager.removeView(it) }
        panel = null
    }

    private fun item(label: String, icon: Drawable?, onClick: () -> Unit): ImageTextView {
        val view = ImageTextView(this)
        view.orientation = LinearLayout.VERTICAL
        view.gravity = Gravity.CENTER
        view.minimumWidth = (80 * resources.displayMetrics.density).toInt()
        view.setImageDrawable(icon)
        view.setText(label)
        view.setTextColor(pref.getInt(AppPreferencesHelper.KEY_ICON_TEXT_COLOR, R.color.colorWhite))
        view.setOnClickListener { onClick() }
        return view
    }

    /** Slot i shows the app stored under FAVORITE_APP + i, or a "+" that lets the user pick one. */
    private fun favoriteItem(slot: Int): ImageTextView {
        // A stored package that cannot be found makes getApplicationInfo throw
        // NameNotFoundException, which the catch below turns into a "+" slot.
        val packageName = pref.getString(AppPreferencesHelper.FAVORITE_APP + slot, "")
        return try {
            val info = packageManager.getApplicationInfo(packageName, 0)
            item(packageManager.getApplicationLabel(info).toString(), packageManager.getApplicationIcon(info)) {
                closePanel()
                // For an app without a launch intent, this tap only closes the panel.
                packageManager.getLaunchIntentForPackage(packageName)?.let { open(it) }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            item("+", null) {
                closePanel()
                open(Intent(this, PickupAppActivity::class.java).putExtra(AppPreferencesHelper.FAVORITE_APP, slot))
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when a Service, which has no task of its own, starts an
     * activity.
     */
    private fun open(intent: Intent) = startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    /** Runs the action whose label, as ChooseActionActivity stores it, is given. */
    private fun runAction(label: String) {
        // The label is compared with each action's string in the current locale. A label that
        // matches none, such as one saved under another language, ends the call with nothing done.
        val action = icons.keys.firstOrNull { getString(it) == label } ?: return
        // These three actions switch the panel to another page instead of closing it.
        if (action == R.string.device || action == R.string.more || action == R.string.fav_apps) {
            showPage(action)
            return
        }
        closePanel()
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        when (action) {
            R.string.notification -> globalAction(AppConstant.NOTIFICATION)
            R.string.back -> globalAction(AppConstant.BACK)
            R.string.home -> globalAction(AppConstant.HOME)
            R.string.recent_apps -> globalAction(AppConstant.RECENT)
            R.string.power -> globalAction(AppConstant.POWER)
            R.string.volume_down -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
            R.string.volume_up -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
            // Toggles normal to vibrate; vibrate or silent both go back to normal.
            R.string.sound_ring -> audioManager.ringerMode =
                if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) AudioManager.RINGER_MODE_VIBRATE
                else AudioManager.RINGER_MODE_NORMAL
            // Flips auto-rotate between 1 and 0; an unset value reads as 0 and becomes 1.
            R.string.rotate_screen -> writeSystemSetting(Settings.System.ACCELEROMETER_ROTATION) { 1 - it }
            // Steps to the next level above the current brightness, wrapping to the first: 120
            // becomes 180, and 255 becomes 30.
            R.string.brightness -> writeSystemSetting(Settings.System.SCREEN_BRIGHTNESS) { current ->
                BRIGHTNESS_LEVELS.firstOrNull { it > current } ?: BRIGHTNESS_LEVELS[0]
            }
            R.string.bluetooth -> open(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            // From Android Q, the Wi-Fi settings panel opens over the current app; earlier
            // versions get the full Wi-Fi settings screen.
            R.string.wifi -> open(Intent(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Settings.Panel.ACTION_WIFI else Settings.ACTION_WIFI_SETTINGS))
            // Page position 1 is the More Apps page, which MoreAppsTest opens the same way.
            R.string.more_apps -> open(Intent(this, MainActivity::class.java).putExtra(AppConstant.EXTRA_PAGE_POSITION, 1))
        }
    }

    /** MyAccService performs global actions once the user has enabled it; until then, its settings open. */
    private fun globalAction(action: String) {
        val enabled = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        // The secure setting lists enabled services as flattened component names. A null list
        // counts as not enabled, and the check is a substring match.
        if (enabled?.contains(ComponentName(this, MyAccService::class.java).flattenToString()) == true) {
            startService(Intent(this, MyAccService::class.java).setAction(action))
        } else {
            open(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }

    /** Where the app may not write system settings, the screen that grants it opens instead. */
    private fun writeSystemSetting(name: String, next: (Int) -> Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            // next receives the current value, or 0 when the setting is unset, and its result is
            // written back.
            Settings.System.putInt(contentResolver, name, next(Settings.System.getInt(contentResolver, name, 0)))
        } else {
            open(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")))
        }
    }

    companion object {
        /**
         * Must stay ascending, since brightness picks the first level above the current one.
         */
        private val BRIGHTNESS_LEVELS = listOf(30, 100, 180, 255)
    }
}
