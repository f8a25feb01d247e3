package io.weldaria.softpos.trustsdk

/**
 * Callback interface for device provisioning operations.
 */
interface TrustProvisionCallBack {
    /**
     * onSuccess carries the device token from provisioning, and onFailure carries the TrustError.
     */
    fun onSuccess(deviceToken: String)
    fun onFailure(error: TrustError)
}
