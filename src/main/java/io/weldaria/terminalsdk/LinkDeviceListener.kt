package io.weldaria.terminalsdk

import io.weldaria.softpos.library.LinkDeviceCallBack
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.utils.LinkDeviceException
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implementation of the LinkDeviceCallBack interface.
 * This class handles the device linking process and its result.
 *
 * @property continuation The coroutine continuation for async operation
 * @property terminal The Terminal instance
 */
class LinkDeviceListener (
    private val continuation: CancellableContinuation<Unit>,
    private val terminal: Terminal
) : LinkDeviceCallBack {
    
    /**
     * Failure leaves terminal state unchanged, and a null message becomes "Unknown error".
     */
    override fun onFailure(error: WeldaRiaError) {
        if(LoggerEnabler.enableLogs){Timber.tag("LinkDevice").d("Linking failed: $error")}
        // Resuming a continuation that is already cancelled or resumed would throw, so resume only
        // while active.
        if (continuation.isActive) {
            // Create an appropriate exception based on the error
            val exception = LinkDeviceException(error.message ?: "Unknown error")
            continuation.resumeWithException(exception)
        }
    }

    override fun onSuccess(terminalId: String) {
        // All state is recorded before resuming, so the awaiting coroutine sees the linked
        // terminal and its id.
        terminal.mTerminalId=terminalId
        Terminal.terminalStates[terminal.terminalUUID] = Terminal.TerminalState(
            terminal.activeReaderCore,true,true, terminalId
        )
        if(LoggerEnabler.enableLogs){
            Timber.tag("LinkDevice").d("Linking successful: $terminalId")
            Timber.tag("LinkDevice").d("Configuration is: ${terminal.getTerminalConfig()}")
        }
         terminal.isReady=true
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
