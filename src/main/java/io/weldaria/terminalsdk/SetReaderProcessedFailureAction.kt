/*
 * Turns a failure message into reports for a RefundTransactionListener as a one-argument function.
 * The string given to invoke becomes both a GeneralFailure sent through onRefundTransactionFailure
 * and a local WeldariaException sent afterwards.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.internal.Lambda

internal class SetReaderProcessedFailureAction(private val listener: RefundTransactionListener) : Lambda<Unit>(1),

Function1<String, Unit> {

override fun invoke(message: String) {

    reportFailure(message)

}

public fun reportFailure(message: String) {

    // The cast comes before reporting, so a listener without WeldariaExceptionCallback throws
    // before either callback receives message.
    val callback = listener as WeldariaExceptionCallback
    // The message is passed through unchanged, so an empty string reaches both callbacks as it is.
    val exception = WeldariaException.local(message)
    listener.onRefundTransactionFailure(
        RefundTransactionFailure.GeneralFailure(
            message
        )
    )
    callback.onWeldariaException(exception)

}






}
