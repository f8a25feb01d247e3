package io.weldaria.softpos.library

/**
 * A callback that receives the outcome of a device check.
 */
interface CheckDeviceCallback {

    /**
     * Called when the device check has completed.
     *
     * @param result The [CheckDeviceResult] object containing the checking outcome.
     */
    fun onResult(result: CheckDeviceResult)
}
