package eu.zalrero.hidden

/**
 * Повідомлення в чаті. [mine]=true — від нашого пристрою. [system]=true — системне повідомлення.
 */
data class ChatMessage(
    val localId: String,
    val fromId: String?,
    val fromName: String,
    val text: String,
    val ts: Long,
    val mine: Boolean,
    val sent: Boolean = true,
    val system: Boolean = false,
)
