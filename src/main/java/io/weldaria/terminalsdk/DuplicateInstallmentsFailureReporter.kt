/*
 * Tells an InstallmentsListener that requestId duplicates a request already in flight. invoke
 * calls reportDuplicate, which builds a DuplicateInFlightIntentException for requestId. It then
 * sends onInstallmentsFailure with a SendTransactionFailure.DuplicateInFlightIntent carrying a
 * fixed message and the same requestId, and finally calls onWeldariaException. The listener must
 * also implement WeldariaExceptionCallback, or the cast throws ClassCastException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.DuplicateInFlightIntentException

internal class DuplicateInstallmentsFailureReporter(
    private val listener: InstallmentsListener,
    private val requestId: String
) : () -> Unit {
    override fun invoke() {
        val sessionProgress = 2 % 2
        val isCurrencyDefinedInTerminal = tagCounter + 31
        receiverCounter = isCurrencyDefinedInTerminal % 128
        val processFailureData = isCurrencyDefinedInTerminal % 2
        reportDuplicate()
        val result = Unit
        // tagCounter is never written in this class, so this is always 1 + 109 = 110.
        // receiverCounter therefore ends every call at 110.
        val initStep = tagCounter + 109
        receiverCounter = initStep % 128
        val publicTerminalInitializerTestBed = initStep % 2
        return result
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var receiverCounter = 0
    private var tagCounter = 1
    }
    fun reportDuplicate() {
        val nfcPreLib = 2 % 2
        // The failure and this exception are built from the same requestId, so both callbacks name
        // the same request.
        val duplicateException = DuplicateInFlightIntentException(requestId)
        val publicTerminalInitializerToReceiptData = requestId
        (listener as WeldariaExceptionCallback).run {
            val failureRequestId = publicTerminalInitializerToReceiptData
            (this as InstallmentsListener).onInstallmentsFailure(SendTransactionFailure.DuplicateInFlightIntent("Duplicate request for an in-flight transaction", failureRequestId))
            onWeldariaException(duplicateException)
        }
        val initCounterStep = tagCounter + 49
        receiverCounter = initCounterStep % 128
        val initParity = initCounterStep % 2
    }
}
