package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.msg.SpinEMVMessage
import io.weldaria.spin.msg.SpinEMVMessageSignal
import io.weldaria.spin.msg.SpinEMVOutcomeSet

/**
 * Routes a message emitted by the SpinEMV kernel: a [SpinEMVMessageSignal] is passed on as a
 * signal, a [SpinEMVOutcomeSet] is handled for the read [generation] it belongs to. Any
 * failure while doing so is logged.
 */
internal fun InternalReader.handleMessage(message: SpinEMVMessage, generation: Int) {
    // Exceptions are logged here, so they never reach the kernel's caller.
    try {
        // Message types other than these two are ignored.
        when (message) {
            is SpinEMVMessageSignal -> {
                sendSignal(message)
            }

            is SpinEMVOutcomeSet -> {
                handleOutcome(message, generation)
            }
        }
    } catch (throwable: Throwable) {
        KernelLogger.logThrowable(throwable)
    }
}
