/*
 * Reports a fixed failure text, given at construction, to a send-transaction listener as a
 * transaction failure followed by a local exception; invoking the object and calling reportFailure
 * behave alike.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.functions.Function0

internal class SdkEnvironmentFailure(
    private val listener: SendTransactionListener,
    private val text: String
) : Function0<Unit> {
    override fun invoke() = reportFailure()

    fun reportFailure() {
        // The exception is built before either callback runs but is only handed over after the
        // typed failure.
        val exception = WeldariaException.local(text)
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(text)
        )
        listener.onWeldariaException(exception)
    }
}
