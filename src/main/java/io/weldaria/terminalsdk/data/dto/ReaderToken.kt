/*
 * Wraps one token string for kotlinx.serialization encoding and decoding.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses the JSON key "token".
 */
@Serializable
data class ReaderToken(val token: String)
