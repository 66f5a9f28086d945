package eu.zalrero.hidden

/** Учасник кімнати, як його описує сервер у "joined" та "member_joined". */
data class Member(
    val id: String,
    val name: String,
    val admin: Boolean,
    val online: Boolean,
)
