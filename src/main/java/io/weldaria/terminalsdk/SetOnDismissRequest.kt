/*
 * Reports an invalid payment amount to an InstallmentsListener as a no-argument function. invoke
 * calls reportInvalidAmount, which sends a TransactionFailure through onInstallmentsFailure and
 * then a local WeldariaException carrying the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.internal.Lambda

internal class SetOnDismissRequest(private val listener: InstallmentsListener) : Lambda<Unit>(0),

Function0<Unit> {

override fun invoke() {

    reportInvalidAmount()

}

public fun reportInvalidAmount() {

    // Casting first means a listener lacking WeldariaExceptionCallback throws ClassCastException
    // before any failure is reported.
    val callback = listener as WeldariaExceptionCallback
    // Only the exception is built here and no amount is checked, so the caller decides when this
    // message applies.
    val exception = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
    listener.onInstallmentsFailure(
        SendTransactionFailure.TransactionFailure(
            message = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        )
    )
    callback.onWeldariaException(exception)

}






}
