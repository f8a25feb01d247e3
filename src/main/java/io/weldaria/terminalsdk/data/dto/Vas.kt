/*
 * Holds an optional data string and merchant_id for kotlinx serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding accept input that omits either key.
 */
@Serializable
data class Vas(
    val data: String? = null,
    val merchant_id: String? = null,
)
