/*
 * Turns a failure message into reconcile listener callbacks: first a general reconcile failure,
 * then the same message wrapped as a local exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.failures.ReconcileFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InFlightForFailure(
    private val listener: ReconcileListener,
) : (String) -> Unit {
    override fun invoke(message: String) {
        val ex = WeldariaException.local(message)
        listener.onReconcileFailure(ReconcileFailure.GeneralFailure(message))
        listener.onWeldariaException(ex)
    }
}
