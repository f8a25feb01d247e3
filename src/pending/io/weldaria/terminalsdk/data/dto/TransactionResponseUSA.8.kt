/*
 * Holds a transaction response decoded with kotlinx.serialization; property names match the JSON
 * keys directly, and any absent key keeps the initial value given here.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TransactionResponseUSA {
    var success: Boolean = false
    /**
     * Defaults to "PREPARATION" when the payload omits state.
     */
    var state: String = "PREPARATION"
    var customer_reference: String? = null
    var stan: String? = null
    var status: String = "Missing Status"
    var error: ErrorResponse? = null
    var gui: String? = null
    var original_gui: String? = null
    var auth_code: String? = null
    var arn: String? = null
    var reversal_arn: String? = null
    /**
     * Stays 0 if the amount is absent.
     */
    var amount: Int = 0
    var currency_code: String? = null
    var transaction_timestamp: String? = null
    var description: String? = null
    var card_info: CardInfo? = null

    @Serializable
    class Event {
        /**
         * brand_code, pan and exp are required when decoding this card data, while pan_suffix may
         * be absent and then becomes null.
         */
        @Serializable
        data class CardInfo(
            @SerialName("brand_code") val brandCode: String,
            val pan: String,
            val exp: String,
            @SerialName("pan_suffix") val panSuffix: String? = null,
        )
    }
}
