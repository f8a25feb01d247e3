/*
 * Holds the optional message string carried by an OTP response.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding succeed when the message field is absent.
 */
@Serializable
data class OtpResponse(
    val message: String? = null
)
