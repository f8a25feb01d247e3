/*
 * Holds three optional merchant strings, each null unless given.
 */
package io.weldaria.softpos.kernelsdk

/**
 * As a data class, equality and copy cover all three fields.
 */
data class VasMerchant(
    val merchant_hash: String? = null,
    val merchant_url: String? = null,
    val merchant_id: String? = null,
)
