/*
 * Serializable shapes for a transaction response, with merchant details nested inside Event as
 * MerchantInfo.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
class TransactionResponseUSA(
    val id: String
) {
    @Serializable
    class Event {

        @Serializable
        data class MerchantInfo(
            val id: String,
            val name: LocalizationFieldUSA,
            val address: LocalizationFieldUSA,
            val phone: String? = null,
            val mcc: String? = null,
            val bank: BankInfo? = null
        )
    }
}
