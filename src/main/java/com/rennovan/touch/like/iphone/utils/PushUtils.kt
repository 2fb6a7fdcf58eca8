/*
 * Builds and posts a single high-priority notification that opens MainActivity with an
 * isFromNotification extra. The app name serves as the channel id, the channel name and the title.
 * On Android 8.0 and later the channel is created just before posting. Every call posts under id
 * 1000, so a new message replaces the one still shown.
 */
package com.rennovan.touch.like.iphone.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.rennovan.touch.like.iphone.AndroidApplication
import com.rennovan.touch.like.iphone.R
import com.rennovan.touch.like.iphone.ui.main.MainActivity

class PushUtils {

    companion object {

        /**
         * displayPush does not read this field; it uses its own context parameter instead.
         */
        @SuppressLint("StaticFieldLeak")
        var context: Context? = null

        fun displayPush(
            context: Context, vMessage: String
        ) {
            // The builder and the NotificationChannel below both take this value, which ties the
            // notification to that channel.
            val channelId = AndroidApplication.getInstance().getString(R.string.app_name)

            val builder = NotificationCompat.Builder(context, channelId)

            builder.setAutoCancel(true)
            builder.setDefaults(Notification.DEFAULT_ALL).setGroup("")
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))

            val notificationIntent = Intent(context, MainActivity::class.java)
            notificationIntent.putExtra("isFromNotification", true)
            // CLEAR_TOP brings an existing MainActivity forward by finishing any activities above
            // it in the task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once. Request code 101 is part of
            // its identity. Android 12 and later require it to say it is immutable.
            val intent = PendingIntent.getActivity(
                AndroidApplication.getInstance(), 101, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.setContentIntent(intent)

            // Priority only matters on devices before Android 8.0; later devices take importance
            // from the channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.priority = NotificationCompat.PRIORITY_HIGH
            } else {
                builder.priority = NotificationCompat.PRIORITY_MAX
            }
            builder.setContentTitle(channelId)
            builder.setContentText(vMessage)

            val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(channelId, channelId, importance)
                mChannel.enableLights(true)
                mChannel.setShowBadge(true)
                mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mChannel.lightColor = Color.RED
                mChannel.enableVibration(true)
                // Creating a channel that already exists leaves the user's settings for it
                // unchanged, so repeating this on every call does not reset them.
                mNotificationManager?.createNotificationChannel(mChannel)
            }
            mNotificationManager?.notify(1000, builder.build())
        }
    }
}
