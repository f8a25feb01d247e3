/*
 * Reports one caught exception to two listeners in turn. The card reader listener gets the raw
 * message and a wrapped exception, then the installments listener gets a typed transaction failure
 * and a wrapped exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ExceptionFailure(private val readCardListener: ReadCardListener, private val exception: Exception, private val installmentsListener: InstallmentsListener) : () -> Unit {
    override fun invoke() = notifyFailure()

    /**
     * Both listeners hear about the same exception, the reader listener first. Each gets its own
     * WeldariaException built from it.
     */
    fun notifyFailure() {
        val readerException = WeldariaException.fromThrowable(exception)
        // The message is passed as is, even if null. The cast on the next line throws unless this
        // listener also implements WeldariaExceptionCallback, and the installments listener is
        // then never notified.
        readCardListener.onReaderError(exception.message)
        (readCardListener as WeldariaExceptionCallback).onWeldariaException(readerException)
        val installmentsException = WeldariaException.fromThrowable(exception)
        installmentsListener.onInstallmentsFailure(SendTransactionFailure.TransactionFailure(exception.message ?: "Unknown installments error"))
        (installmentsListener as WeldariaExceptionCallback).onWeldariaException(installmentsException)
    }

}
