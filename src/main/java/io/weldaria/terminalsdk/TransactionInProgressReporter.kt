package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports "Transaction already in progress" in three ways, in this order: a reader error, a
 * GeneralFailure, then a local WeldariaException.
 */
internal class TransactionInProgressReporter(private val listener: ReadCardListener) : () -> Unit {
    override fun invoke() {
        val flowEventInit = 2 % 2
        val stateStep = sdkReceiver + 83
        channelCounter = stateStep % 128
        val stateParity = stateStep % 2
        reportInProgress()
        val isInitialized = Unit
        // sdkReceiver stays odd, so channelCounter is even and this sum is odd. For example, 84 +
        // 53 = 137 is stored as 9.
        val isImplementedClassTable = channelCounter + 53
        sdkReceiver = isImplementedClassTable % 128
        if (isImplementedClassTable % 2 == 0) {
            (null as Int?).hashCode()
            throw NullPointerException()
        }
        return isInitialized
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var sdkReceiver = 1
    private var channelCounter = 0
    }
    fun reportInProgress() {
        val statusPreLib = 2 % 2
        (listener as WeldariaExceptionCallback).run {
            // The listener must also implement WeldariaExceptionCallback, or the cast throws
            // ClassCastException.
            val inProgressException = WeldariaException.local("Transaction already in progress")
            val readCardListener = (this as ReadCardListener)
            readCardListener.onReaderError("Transaction already in progress")
            readCardListener.onReadCardFailure(ReadCardFailure.GeneralFailure("Transaction already in progress"))
            onWeldariaException(inProgressException)
        }
        val getKeyIndex = channelCounter + 29
        sdkReceiver = getKeyIndex % 128
        val keyParity = getKeyIndex % 2
    }
}
