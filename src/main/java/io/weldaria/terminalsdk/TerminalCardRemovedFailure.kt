/*
 * Closes the reader UI and, when built with cardRemoved true, reports a card-removed failure to
 * the authorize listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Okuyucu arayüzünü kapatır; kart çıkarıldıysa hata bildirir.
 */
internal class TerminalCardRemovedFailure(
    private val terminal: Terminal,
    private val cardRemoved: Boolean,
    private val listener: AuthorizeListener,
) : () -> Unit {
    override fun invoke() {
        // The UI is dismissed in every case, before any failure is reported.
        terminal.activeReaderCore.dismissReaderUi()
        if (cardRemoved) {
            val weldariaException = WeldariaException.local("Card Removed Error")
            // The typed failure goes first. The cast that follows needs the listener to also
            // implement WeldariaExceptionCallback, or it throws after this call.
            listener.onAuthorizeFailure(AuthorizeFailure.Failure("Card Removed Error"))
            (listener as WeldariaExceptionCallback).onWeldariaException(weldariaException)
        }
    }
}
