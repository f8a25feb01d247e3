/*
 * No-op function object, the APDU processor's default onShared callback.
 */
package io.weldaria.terminalsdk.nfc

internal object ReceiptNfcApduProcessorCallback : () -> Unit {
    override fun invoke() = Unit
}
