/*
 * Serializable merchant record whose six fields are all optional.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Null defaults let missing keys decode.
 */
@Serializable
data class MerchantUSA(
    val id:String? = null,
    val mcc:String? = null,
    val bank: Bank? = null,
    val name: Name? =null,
    val phone:String? =null,
    val address: Address? =null,
)
