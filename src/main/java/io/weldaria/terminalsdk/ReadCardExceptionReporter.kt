package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports e to the listener first as a reader error with e.message, then as a WeldariaException
 * built from e.
 */
internal class ReadCardExceptionReporter(private val listener: ReadCardListener, private val e: Exception) : () -> Unit {
    override fun invoke() {
        val shouldEscalate = 2 % 2
        val pinPadClearDisplay = Response + 103
        serviceCounter = pinPadClearDisplay % 128
        val pinBlockParity = pinPadClearDisplay % 2
        reportError()
        val writeChannelId = Unit
        // serviceCounter is even here, so cryptoDecrypt is odd. For example, 4 + 87 = 91.
        val cryptoDecrypt = serviceCounter + 87
        Response = cryptoDecrypt % 128
        if (cryptoDecrypt % 2 == 0) {
            (null as Int?).hashCode()
            throw NullPointerException()
        }
        return writeChannelId
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var serviceCounter = 0
    private var Response = 1
    }
    fun reportError() {
        val channelId = 2 % 2
        val pinPadVerify = Response + 109
        serviceCounter = pinPadVerify % 128
        val pinVerifyParity = pinPadVerify % 2
        (listener as WeldariaExceptionCallback).run {
            // The listener must also implement WeldariaExceptionCallback, or the cast throws
            // ClassCastException.
            val cryptoEncrypt = WeldariaException.fromThrowable(e)
            // e.message can be null, and it is passed on unchanged.
            val subscribeNotifications = e.message
            (this as ReadCardListener).onReaderError(subscribeNotifications)
            onWeldariaException(cryptoEncrypt)
        }
        val authenticateDevice = Response + 3
        serviceCounter = authenticateDevice % 128
        val printReceiptInternal = authenticateDevice % 2
    }
}
