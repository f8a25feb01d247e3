/*
 * Reports an over-limit amount to an increment-authorization listener. invoke delegates to
 * reportLimit, which sends an IncrementAuthorizationFailure.Failure with a fixed limit message and
 * then passes a local WeldariaException with the same text to onWeldariaException. The listener
 * must also implement WeldariaExceptionCallback, or the cast in reportLimit throws
 * ClassCastException. The two companion counters are shared by every instance and are stepped
 * modulo 128 before and after the report.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class AmountLimitReporter(
    private val listener: IncrementAuthorizationListener
) : () -> Unit {
    override fun invoke() {
        val cryptoEnabled = 2 % 2
        val isDccSupportedCurrency = Response + 7
        // With the initial Response of 1, this gives 1 + 7 = 8, so serviceCounter is 8 after the
        // first call's opening step.
        serviceCounter = isDccSupportedCurrency % 128
        val isDccSupportedCountry = isDccSupportedCurrency % 2
        reportLimit()
        val writeOfflineAmountAndCount = Unit
        val midScreenStep = serviceCounter + 9
        Response = midScreenStep % 128
        val performMobileSdkInfoExchange = midScreenStep % 2
        return writeOfflineAmountAndCount
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var serviceCounter = 0
    private var Response = 1
    }
    fun reportLimit() {
        val enabledFlag = 2 % 2
        (listener as WeldariaExceptionCallback).run {
            val limitMessage = "Transaction amount exceeds the maximum limit of 50,000.00"
            val limitException = WeldariaException.local(limitMessage)
            val failureMessage = limitMessage
            (this as IncrementAuthorizationListener).onIncrementAuthorizationFailure(IncrementAuthorizationFailure.Failure(failureMessage))
            // This runs only after onIncrementAuthorizationFailure returns. If that callback
            // throws, the exception callback is never reached.
            onWeldariaException(limitException)
        }
        val setSelectedCurrency = Response + 79
        serviceCounter = setSelectedCurrency % 128
        val saveDccExchangeRate = setSelectedCurrency % 2
    }
}
