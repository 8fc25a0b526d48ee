/*
 * Builds and posts one high-priority notification from fixed constructor values: title, text,
 * icon, optional RemoteViews and a tap Intent. build() first ensures the channel exists, then
 * applies styling, then attaches a PendingIntent for resultIntent, and sendNotification posts the
 * result under notificationId. cancel removes only that id. cancelAllPrevNotifications clears all
 * of the app's notifications and, on Android O and later, deletes the channel, which the next
 * build() creates again.
 */
package com.altedor.kt.tools

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class NotificationHelper(
    val context: Context,
    val notificationId:Int = 100,
    val channelId: String,
    val icon: Int,
    val title: String,
    val text: String,
    val view: RemoteViews?=null,
    val resultIntent: Intent,
    val color: Int=0x00000FFF,
    val channelName:Int,
    val channelDescription:Int
) {

    /**
     * Shared by channel creation and both cancel methods.
     */
    val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val resources: Resources = context.resources

    fun build(): Notification {
        // The returned channel id links the notification to its channel on Android O and later;
        // older versions do not use it.
        val builder = NotificationCompat.Builder(context, buildNotificationChannel())
        builder.setSmallIcon(icon)
        // color is a color resource id, or else used as a color value; if any styling call throws,
        // the notification falls back to title and text only.
        try {
            builder.setContentTitle(title)
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setStyle(NotificationCompat.BigTextStyle())
                .setColorized(true)
                .setColor(try { ContextCompat.getColor(context, color) } catch (e: Resources.NotFoundException) { color })
            // Custom RemoteViews content, set only when a view was supplied.
            view?.let { builder.setContent(view) }
        } catch (e: Exception) {
            builder.setContentTitle(title).setContentText(text)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for an equivalent
        // Intent and replaces its extras; FLAG_IMMUTABLE is required from Android 12.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        return builder.build()
    }

    /**
     * Builds a fresh notification on each call; posting again with the same notificationId
     * replaces the one already shown.
     */
    fun sendNotification() = NotificationManagerCompat.from(context).notify(notificationId, build())

    private fun buildNotificationChannel(): String {
        // Channels exist only from Android O; below that the id is returned without creating
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Name and description are string resource ids, so getString throws if they do not
            // resolve.
            val channelName = context.resources.getString(channelName)
            val channelDescription = context.resources.getString(channelDescription)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = channelDescription
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
        return channelId
    }

    fun cancelAllPrevNotifications() {
        mNotificationManager.cancelAll()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mNotificationManager.deleteNotificationChannel(channelId)
    }

    fun cancel() {
        mNotificationManager.cancel(notificationId)
    }
}
