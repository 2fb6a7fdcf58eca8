package com.rennovan.touch.like.iphone.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.ui.main.MainService
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import java.net.URL

class AppGlobal {

    companion object {

        fun shareApp(activity: Activity) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.packageName
            )
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)))
        }

        fun implicitIntent(context: Context, url: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * Fetches the image off the main thread and shows it once decoded; a failed fetch leaves
         * the view as it is.
         */
        fun loadImage(context: Context, url: String, imageView: ImageView) {
            doAsync {
                val bitmap = try {
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    AppLogger.e("AppGlobal", "loadImage: " + e.message)
                    null
                }
                onComplete { if (bitmap != null) imageView.setImageBitmap(bitmap) }
            }
        }

        /**
         * With start true, asks for the overlay permission when it is missing (the answer comes
         * back to the activity's onActivityResult with requestCode), else starts MainService.
         * With start false, stops it.
         */
        fun startService(activity: Activity, requestCode: Int, start: Boolean) {
            val intent = Intent(activity, MainService::class.java)
            if (!start) {
                activity.stopService(intent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                activity.startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)),
                    requestCode
                )
            } else {
                activity.startService(intent)
            }
        }
    }
}
