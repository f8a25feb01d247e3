/*
 * When invoked, reports the stored message to a products listener twice: first as a general
 * products failure, then as a local Weldaria exception built from the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetAllProductsListener
import io.weldaria.terminalsdk.listeners.failures.GetAllProductsFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class DeviceNotFoundFailure(
    private val listener: GetAllProductsListener,
    private val message: String
) : Function0<Unit> {
    override fun invoke() {
        reportNotFound()
    }

    private fun reportNotFound() {
        val weldariaException = WeldariaException.local(message)
        listener.onGetAllProductsFailure(GetAllProductsFailure.GeneralFailure(message))
        listener.onWeldariaException(weldariaException)
    }
}
