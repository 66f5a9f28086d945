/*
 * Keeps the saved chats in the app's private preferences as one JSON array, so that rooms with a
 * token come back when the app starts again. data_extraction_rules keeps them out of backups.
 */
package eu.zalrero.hidden

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class ChatStore(context: Context) {
    private val prefs = context.getSharedPreferences("hidden_chats", Context.MODE_PRIVATE)

    /** A missing store (the first start) loads as an empty list. */
    fun load(): List<SavedChat> {
        val arr = JSONArray(prefs.getString("chats", null) ?: return emptyList())
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            SavedChat(
                o.getString("server"), o.getString("code"), o.getString("token"),
                o.getBoolean("isAdmin"), o.getLong("expiresAt"), o.optString("title")
            )
        }
    }

    fun save(chats: List<SavedChat>) {
        val arr = JSONArray()
        for (c in chats) arr.put(
            JSONObject().put("server", c.server).put("code", c.code).put("token", c.token)
                .put("isAdmin", c.isAdmin).put("expiresAt", c.expiresAt).put("title", c.title)
        )
        prefs.edit().putString("chats", arr.toString()).apply()
    }
}
