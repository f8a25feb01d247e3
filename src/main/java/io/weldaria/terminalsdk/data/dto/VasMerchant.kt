/*
 * Serializable merchant record with optional hash, URL and id, each defaulting to null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class VasMerchant (
    val merchant_hash: String? = null,
    val merchant_url: String? = null,
    val merchant_id: String? = null,
)
