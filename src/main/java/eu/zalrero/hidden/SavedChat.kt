package eu.zalrero.hidden

/** Збережений чат. */
data class SavedChat(
    val server: String,
    val code: String,
    val token: String,
    val isAdmin: Boolean,
    val expiresAt: Long,
    val title: String
)
