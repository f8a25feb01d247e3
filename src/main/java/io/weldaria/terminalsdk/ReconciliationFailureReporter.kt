/*
 * Reports a reconciliation failure message to its listener, first as a general reconciliation
 * failure and then as a local exception with the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetReconciliationListener
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.functions.Function1

internal class ReconciliationFailureReporter(private val listener: GetReconciliationListener): Function1<String, Unit>{
    override fun invoke(message: String) {
        val exception = WeldariaException.local(message)
        // Both callbacks run on every call, so the listener gets two notifications per failure.
        listener.onGetReconciliationFailure(GetReconciliationFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
