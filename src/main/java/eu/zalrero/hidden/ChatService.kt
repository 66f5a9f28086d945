/*
 * Keeps a silent, ongoing notification showing while a chat is active, by running as a foreground
 * service. Each start command makes sure the low-importance channel exists, builds a notification
 * that reopens MainActivity, and promotes the service to the foreground. The companion's start and
 * stop are the entry points.
 */
package eu.zalrero.hidden

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

/**
 * Foreground service, що показує сповіщення про активний чат.
 */
class ChatService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification texts are read through the context returned by Lang.localized, not the
        // service's own resources.
        val strings = Lang.localized(this)
        val nm = getSystemService(NotificationManager::class.java)
        // The channel is created only when absent, so later edits to its name or importance here
        // do not change an existing channel.
        if (nm.getNotificationChannel(CHANNEL) == null) {
            // IMPORTANCE_LOW (без звуку/вібро/спливаючих banners) + setShowBadge(false)
            // (без іконки-крапки на іконці лаунчера).
            val channel = NotificationChannel(
                CHANNEL,
                strings.getString(R.string.channel_active_name),
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = strings.getString(R.string.channel_active_desc)
                setShowBadge(false)
            }
            nm.createNotificationChannel(channel)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and SINGLE_TOP avoids
        // stacking a second MainActivity on top of itself.
        val openApp = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_chat)
            .setContentTitle("Hidden 2.0")
            .setContentText(strings.getString(R.string.service_chat_active))
            .setContentIntent(openApp)
            .setOngoing(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .build()
        // API 34 and above need an explicit foreground service type, and older versions get 0.
        val fgsType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        // startForeground is called on every start command, which is required after
        // startForegroundService.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, fgsType)
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "active_chat"
        private const val NOTIFICATION_ID = 1

        fun start(context: Context) {
            // Any exception, such as a refused background start, is swallowed, leaving no
            // notification.
            try {
                ContextCompat.startForegroundService(context, Intent(context, ChatService::class.java))
            } catch (_: Exception) {
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ChatService::class.java))
        }
    }
}
