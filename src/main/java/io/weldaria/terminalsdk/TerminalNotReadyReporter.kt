package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Sends a fixed "Terminal not ready" reader error and a matching local WeldariaException. No
 * ReadCardFailure is sent.
 */
internal class TerminalNotReadyReporter(private val listener: ReadCardListener) : () -> Unit {
    override fun invoke() {
        val enableSdkLogs = 2 % 2
        val readyStep = readyCounter + 119
        privateTerminalInitializer = readyStep % 128
        val nFCTransaction = readyStep % 2
        reportNotReady()
        val writeString = Unit
        // privateTerminalInitializer is even after reportNotReady, so buildTransaction is odd. For
        // example, 100 + 99 = 199 is stored as 71.
        val buildTransaction = privateTerminalInitializer + 99
        readyCounter = buildTransaction % 128
        if (buildTransaction % 2 == 0) {
            throw NullPointerException()
        }
        return writeString
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var readyCounter = 1
    private var privateTerminalInitializer = 0
    }
    fun reportNotReady() {
        val configureEnabledCurrencies = 2 % 2
        val publicTerminalInitializer = readyCounter + 19
        privateTerminalInitializer = publicTerminalInitializer % 128
        val readCardBackground = publicTerminalInitializer % 2
        (listener as WeldariaExceptionCallback).run {
            // The listener must also implement WeldariaExceptionCallback. onReaderError fires
            // before onWeldariaException.
            val publicTerminalInitializer1 = WeldariaException.local("Terminal not ready")
            (this as ReadCardListener).onReaderError("Terminal not ready")
            onWeldariaException(publicTerminalInitializer1)
        }
        val transactionStep = readyCounter + 99
        privateTerminalInitializer = transactionStep % 128
        val transactionCallback = transactionStep % 2
    }
}
