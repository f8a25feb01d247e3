/*
 * Captures a device token and passes it to any given callback's onSuccess.
 */
package io.weldaria.softpos.library

internal class ProvisionSuccessAction(private val deviceToken: String) :
    (ProvisionCallBack) -> Unit {
    override fun invoke(cb: ProvisionCallBack) {
        cb.onSuccess(deviceToken)
    }
}
