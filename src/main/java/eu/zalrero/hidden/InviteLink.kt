/*
 * Builds the invite link for a room: the chat server's host over https, path /join, and the room
 * code as the fragment, so RoomKey.fromCode finds the code as the only 43-character run.
 */
package eu.zalrero.hidden

/** wss://chat.example → https://chat.example/join#<code>. */
fun inviteLink(server: String, code: String): String =
    server.trimEnd('/').replaceFirst(Regex("^ws"), "http") + "/join#" + code
