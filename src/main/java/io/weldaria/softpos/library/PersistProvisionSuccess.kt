/*
 * A no-argument function that reports the captured device token through onSuccess.
 */
package io.weldaria.softpos.library

internal class PersistProvisionSuccess(
    private val provisionCallBack: ProvisionCallBack,
    private val deviceToken: String
) : () -> Unit {
    override fun invoke() {
        provisionCallBack.onSuccess(deviceToken)
    }
}
