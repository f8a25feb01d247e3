/*
 * Adapts a TrustError function to TrustSDKDelegate.reportError, fixing the TrustProvisionCallBack
 * given at construction as its first argument.
 */
package io.weldaria.softpos.trustsdk

internal class TrustSDKDelegate3(
    private val delegate: TrustSDKDelegate,
    private val callBack: TrustProvisionCallBack
) : (io.weldaria.softpos.trustsdk.TrustError) -> Unit {

    override fun invoke(p1: io.weldaria.softpos.trustsdk.TrustError) {
        reportError(p1)
    }

    fun reportError(it: io.weldaria.softpos.trustsdk.TrustError) {
        delegate.reportError(callBack, it)
    }
}
