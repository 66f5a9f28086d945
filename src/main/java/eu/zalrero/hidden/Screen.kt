/*
 * Names the three screens the UI can show; LIST is the default.
 */
package eu.zalrero.hidden

enum class Screen { LIST, NEW, CHAT }
