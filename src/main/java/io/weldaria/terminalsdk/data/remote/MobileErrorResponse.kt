/*
 * Serializable holder of an optional status code and MobileError.
 */
package io.weldaria.terminalsdk.data.remote

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when either key is absent.
 */
@Serializable
data class MobileErrorResponse(
        val statusCode: Int? = null,
        val message: MobileError? = null
    )
