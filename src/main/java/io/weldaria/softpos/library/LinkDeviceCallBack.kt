package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * A callback interface for receiving the result of a device linking operation.
 */
interface LinkDeviceCallBack {

    /**
     * Called when the device is successfully linked.
     *
     * @param terminalId The terminal id of the linked device.
     */
    fun onSuccess(terminalId: String)

    /**
     * Called when the linking operation fails.
     *
     * @param error The [WeldaRiaError] object containing the reason for the failure.
     */
    fun onFailure(error: WeldaRiaError)
}
