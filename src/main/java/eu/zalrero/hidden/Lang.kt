/*
 * The language the user picked in the settings dialog: "" follows the device, otherwise a
 * language tag (en, pl, uk). It is kept in the app's preferences, and localized gives a context
 * whose resources use it.
 */
package eu.zalrero.hidden

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object Lang {
    /** Language tags in the order the settings dialog lists them; "" is the system's. */
    val tags = listOf("", "en", "pl", "uk")

    fun get(context: Context): String =
        context.getSharedPreferences("hidden_settings", Context.MODE_PRIVATE).getString("lang", "") ?: ""

    fun set(context: Context, tag: String) {
        context.getSharedPreferences("hidden_settings", Context.MODE_PRIVATE).edit().putString("lang", tag).apply()
    }

    fun localized(context: Context): Context {
        val tag = get(context)
        if (tag.isEmpty()) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(tag))
        return context.createConfigurationContext(config)
    }
}
