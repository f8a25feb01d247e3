package io.weldaria.softpos.trustsdk

/**
 * Callback interface for device check results.
 */
fun interface TrustDeviceCheckCallback {
    /**
     * Called when the device status check is complete.
     *
     * @param status The current device status — never null.
     */
    fun onResult(status: DeviceStatus)
}
