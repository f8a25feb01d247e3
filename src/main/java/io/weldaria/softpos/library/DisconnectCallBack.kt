package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * A callback interface for the outcome of a disconnect operation,
 * indicating whether the disconnection was successful or encountered an error.
 */
interface DisconnectCallBack {

    /**
     * Invoked when the disconnection was successful.
     */
    fun onSuccess()

    /**
     * Invoked when an error occurs during the disconnection attempt.
     *
     * @param error The [WeldaRiaError] instance describing the error that occurred during disconnection.
     */
    fun onFailure(error: WeldaRiaError)
}
