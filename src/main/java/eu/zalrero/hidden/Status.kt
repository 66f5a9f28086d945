/*
 * Lists the four connection states a session can report.
 */
package eu.zalrero.hidden

enum class Status { CONNECTING, ONLINE, RECONNECTING, WAITING }
