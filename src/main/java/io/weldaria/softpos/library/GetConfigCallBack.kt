package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * A callback interface for receiving the result of a configuration fetch operation.
 */
interface GetConfigCallBack {

    /**
     * Invoked when the configuration has been successfully retrieved.
     *
     * @param readerConfig The [ReaderConfig] object containing the retrieved configuration details.
     */
    fun onSuccess(readerConfig: ReaderConfig)

    /**
     * Invoked when an error occurs during the retrieval of the configuration.
     *
     * @param error The [WeldaRiaError] object containing information about the error.
     */
    fun onError(error: WeldaRiaError)
}
