package eu.zalrero.hidden

/**
 * Представляє одну активну кімнату з погляду цього пристрою.
 */
data class ChatSession(
    val roomId: String,
    val code: String,
    val link: String = "",
    val title: String = "",
    val status: Status = Status.CONNECTING,
    val isAdmin: Boolean = false,
    val myId: String? = null,
    val members: List<Member> = emptyList(),
    val maxMembers: Int = 0,
    val expiresAt: Long = 0,
    val messages: List<ChatMessage> = emptyList(),
    val requests: List<JoinRequest> = emptyList(),
    val unread: Int = 0,
)
