/*
 * Holds one immutable snapshot of UI state; the open chat is looked up by room-id instead of being
 * stored twice.
 */
package eu.zalrero.hidden

data class UiState(
    val screen: Screen = Screen.LIST,
    val openRoomId: String? = null,
    val chats: List<ChatSession> = emptyList(),
    val serverUrl: String = System.getProperty("hidden.server", "wss://chat.example"),
    val myName: String = "",
    val showCodeFor: String? = null,
    val info: String? = null,
    val toast: String? = null,
    val prefillCode: String? = null
) {
    /**
     * Null when openRoomId matches no chat in the list.
     */
    val openChat: ChatSession? get() = chats.firstOrNull { it.roomId == openRoomId }
}
