package io.weldaria.softpos.trustsdk

/**
 * Works behind TrustSDK: hands a provisioning failure to the caller's callback.
 */
internal class TrustSDKDelegate {

    fun reportError(callBack: TrustProvisionCallBack, error: TrustError) {
        callBack.onFailure(error)
    }
}
