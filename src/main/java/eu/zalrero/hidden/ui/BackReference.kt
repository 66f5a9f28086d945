/*
 * Wraps a ChatViewModel as a no-argument function that invokes back().
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatViewModel

internal class BackReference(private val receiver: ChatViewModel) : () -> Unit {
    override fun invoke() = receiver.back()
}
