package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Merchant information
 */
@Serializable
data class POSLineMerchantInfo(
    val id: String,
    val mcc: String? = null,
    val bank: POSLineBankInfo? = null,
    val name: POSLineLocalizedText,
    val phone: String? = null,
    val address: POSLineLocalizedText,
)
