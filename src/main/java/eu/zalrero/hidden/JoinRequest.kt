package eu.zalrero.hidden

/** Запит на вступ до кімнати, що чекає рішення адміністратора. */
data class JoinRequest(
    val requestId: String,
    val name: String,
)
