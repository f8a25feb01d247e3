/*
 * When invoked, dismisses the active reader's UI before reporting a card-removed failure through
 * the binding's onFailure callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.WeldariaException

internal class CardRemovedFailure(private val terminal: Terminal, private val binding: Terminal.CompletionCallbacks) : () -> Unit {
    override fun invoke() = notifyFailure()

    fun notifyFailure() {
        terminal.activeReaderCore.dismissReaderUi()
        (binding.onFailure)("Card Removed Error", WeldariaException.local("Card Removed Error"))
    }

}
