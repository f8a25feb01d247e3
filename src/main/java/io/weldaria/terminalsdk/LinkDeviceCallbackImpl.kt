/*
 * Bridges the reader library's link-device callback to a suspended coroutine. A failure resumes
 * the wait with a LinkDeviceException. A success records the terminal id and correlation tags on
 * the Terminal, writes a linked entry into the shared terminalStates map, marks the terminal ready
 * and then resumes normally.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.LinkDeviceCallBack
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.utils.LinkDeviceException
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class LinkDeviceCallbackImpl(
    private val continuation: CancellableContinuation<Unit>,
    private val terminal: Terminal
) : LinkDeviceCallBack {

    override fun onFailure(error: WeldaRiaError) {
        if (LoggerEnabler.enableLogs) Timber.tag("LinkDevice").d("Linking failed: $error")

        // The isActive guard stops a cancelled or already completed wait from being resumed a
        // second time. The exception message falls back to "Unknown error" when the error has
        // none.
        if (continuation.isActive)
            continuation.resumeWithException(
                LinkDeviceException(error.message ?: "Unknown error")
            )
    }

    override fun onSuccess(terminalId: String) {
        terminal.mTerminalId = terminalId
        terminal.setCorrelationTag("terminal_id", terminal.tid)
        terminal.setCorrelationTag("terminal_uuid", terminal.terminalUUID)

        // The entry is keyed by terminalUUID and holds the active reader core, two true flags and
        // the new id.
        Terminal.terminalStates[terminal.terminalUUID] =
            Terminal.TerminalState(
                terminal.activeReaderCore,
                true,
                true,
                terminalId
            )

        if (LoggerEnabler.enableLogs) Timber.tag("LinkDevice").d("Linking successful: $terminalId")

        // isReady is set before resuming, so code that runs after the suspended call sees a ready
        // terminal.
        terminal.isReady = true
        if (continuation.isActive)
            continuation.resume(Unit)
    }
}
