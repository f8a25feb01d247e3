/*
 * Reports a fixed message, given at construction, to a QrCancelListener as a no-argument function.
 * reportNfcFailure sends a QrCancelFailure.GeneralFailure and then a local WeldariaException
 * holding the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.QrCancelListener
import io.weldaria.terminalsdk.listeners.failures.QrCancelFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.internal.Lambda

internal class SharesNfcHardwareWithVendorStack(

    private val listener: QrCancelListener,

    private val message: String

) : Lambda<Unit>(0),

Function0<Unit> {

override fun invoke() {

    reportNfcFailure()

}

public fun reportNfcFailure() {

    // Casting before reporting means a listener lacking WeldariaExceptionCallback throws
    // ClassCastException and no QR cancel failure is delivered.
    val callback = listener as WeldariaExceptionCallback
    // The message field is read on every call, so invoking twice reports the same text twice.
    val exception = WeldariaException.local(message)
    listener.onQrCancelFailure(
        QrCancelFailure.GeneralFailure(
            message = message
        )
    )
    callback.onWeldariaException(exception)

}






}
