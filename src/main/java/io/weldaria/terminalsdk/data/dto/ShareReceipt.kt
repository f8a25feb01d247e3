/*
 * Holds a required transaction UUID plus optional mobile and email for kotlinx serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names, including transaction_uuid, become the serialized keys as written.
 */
@Serializable
data class ShareReceipt(
    val mobile: String? = null,
    val email: String? = null,
    val transaction_uuid: String
)
