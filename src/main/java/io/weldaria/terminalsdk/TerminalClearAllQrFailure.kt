package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.QrStatusListener
import io.weldaria.terminalsdk.listeners.failures.QrStatusFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * QR durum hatasını dinleyiciye bildirir.
 */
internal class TerminalClearAllQrFailure(
    private val listener: QrStatusListener,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        val error = WeldariaException.local(msg)
        // The same message feeds both callbacks; the cast requires the listener to also implement
        // WeldariaExceptionCallback.
        listener.onQrStatusFailure(QrStatusFailure.GeneralFailure(msg))
        (listener as WeldariaExceptionCallback).onWeldariaException(error)
    }
}
