/*
 * When run, it hands the stored transaction id, which may be null, and the listener to the
 * terminal's stalled-authorize recovery.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener

/** Terminalizes a stalled authorize for the given listener. */
internal class StalledAuthorizeHandler(
    private val terminal: Terminal,
    private val id: String?,
    private val listener: AuthorizeListener,
) : () -> Unit {
    override fun invoke() = recover()

    private fun recover() {
        terminal.terminalizeStalledAuthorize(id, listener)
    }
}
