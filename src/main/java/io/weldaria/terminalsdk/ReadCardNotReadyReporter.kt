/*
 * Reports to a ReadCardListener that the terminal is not ready. invoke calls reportNotReady, which
 * sends onReaderError and a ReadCardFailure.GeneralFailure with the fixed text "Terminal not
 * ready". It then calls onWeldariaException with a local WeldariaException of the same text. The
 * counters in the companion are shared by all instances.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReadCardNotReadyReporter(
    private val listener: ReadCardListener
) : () -> Unit {
    override fun invoke() {
        val printDebugSimulation = 2 % 2
        // serviceCounter is never assigned in this class, so this is always 0 + 125 = 125. That is
        // odd, so the block after reportNotReady is skipped.
        val tagStep = serviceCounter + 125
        Response = tagStep % 128
        val printEventParity = tagStep % 2
        reportNotReady()
        val result = Unit
        if (printEventParity == 0) {
            val dataCheck = 68 / 0
        }
        return result
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var serviceCounter = 0
    private var Response = 1
    }
    fun reportNotReady() {
        val sendScreenOff = 2 % 2
        (listener as WeldariaExceptionCallback).run {
            // The listener must also implement WeldariaExceptionCallback, or the cast throws
            // ClassCastException.
            val respondToVerifyPaths = WeldariaException.local("Terminal not ready")
            // Both listener callbacks go through this one cast reference, and the exception
            // callback follows them.
            val timerClearedAtEnd = (this as ReadCardListener)
            timerClearedAtEnd.onReaderError("Terminal not ready")
            timerClearedAtEnd.onReadCardFailure(ReadCardFailure.GeneralFailure("Terminal not ready"))
            onWeldariaException(respondToVerifyPaths)
        }
        // This step is also fixed at 0 + 87 = 87, so Response ends every call at 87.
        val amountStep = serviceCounter + 87
        Response = amountStep % 128
        val amountParity = amountStep % 2
    }
}
