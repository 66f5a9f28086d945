/*
 * Posts one notification per room for new messages and join requests while that chat is not on
 * screen; a later one replaces the earlier, and cancel removes it. Texts come through
 * Lang.localized. Without the notification permission nothing is posted.
 */
package eu.zalrero.hidden

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Every notification is posted with tag roomId and id 0, so a room has at most one at a time. A
 * message and a join request for the same room replace each other, and cancel(roomId) removes
 * whichever is showing.
 */
object Notifier {
    private const val CHANNEL = "messages"

    /**
     * unread only affects the subtext. With 1 or less no count is added. With 3, the plural
     * resource gets 3 both as the quantity and as the format argument.
     */
    fun message(context: Context, roomId: String, title: String, fromName: String, text: String, unread: Int) {
        val strings = Lang.localized(context)
        val body = strings.getString(R.string.notif_new_message, fromName, text)
        val builder = base(context, title, body)
        if (unread > 1) builder.setSubText(strings.resources.getQuantityString(R.plurals.notif_new_messages, unread, unread))
        post(context, roomId, builder)
    }

    fun joinRequest(context: Context, roomId: String, title: String, name: String) {
        val strings = Lang.localized(context)
        // This public version is what a locked screen shows instead of the private one (base sets
        // VISIBILITY_PRIVATE). It carries only a generic title, without the requester's name or
        // the room title.
        val public = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_chat)
            .setContentTitle(strings.getString(R.string.notif_join_request_public))
            .build()
        post(context, roomId, base(context, title, strings.getString(R.string.notif_join_request, name)).setPublicVersion(public))
    }

    fun cancel(context: Context, roomId: String) {
        NotificationManagerCompat.from(context).cancel(roomId, 0)
    }

    private fun base(context: Context, title: String, text: String): NotificationCompat.Builder {
        // Request code 0 and the same target Intent for every room yield one shared PendingIntent,
        // which FLAG_UPDATE_CURRENT reuses. A tap therefore opens MainActivity, not a particular
        // chat.
        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
    }

    private fun post(context: Context, roomId: String, builder: NotificationCompat.Builder) {
        val nm = context.getSystemService(NotificationManager::class.java)
        // The channel is created on the first post only. Once it exists this branch is skipped, so
        // a later language change does not rename the channel here.
        if (nm.getNotificationChannel(CHANNEL) == null) {
            val strings = Lang.localized(context)
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL, strings.getString(R.string.channel_messages_name), NotificationManager.IMPORTANCE_HIGH)
                    .apply { description = strings.getString(R.string.channel_messages_desc) }
            )
        }
        // A SecurityException from notify is dropped, so posting never throws to the caller. In
        // that case the notification is simply not shown.
        try {
            NotificationManagerCompat.from(context).notify(roomId, 0, builder.build())
        } catch (_: SecurityException) {
        }
    }
}
