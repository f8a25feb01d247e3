/*
 * Describes a transaction response decoded from JSON with kotlinx.serialization, mapping
 * snake_case keys onto camelCase properties, with an optional event that nests an authorized
 * amount and its label.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys absent from the JSON decode as null instead of failing.
 */
@Serializable
data class TransactionResponseUSA(
    @SerialName("event") val event: Event? = null,
    @SerialName("ksn") val ksn: String? = null,
    @SerialName("raw_card_data") val rawCardData: String? = null,
    @SerialName("rrn") val rrn: String? = null,
    @SerialName("signature") val signature: String? = null,
    @SerialName("status") val status: String? = null,
    @SerialName("stayed_amount") val stayedAmount: String? = null,
    @SerialName("stayed_category_id") val stayedCategoryId: String? = null,
    @SerialName("stayed_unit") val stayedUnit: String? = null,
) {
    @Serializable
    data class Event(
        @SerialName("amount_authorized") val amountAuthorized: AmountAuthorized? = null,
    ) {
        /**
         * The amount value stays a String and is not parsed into a number here.
         */
        @Serializable
        data class AmountAuthorized(
            @SerialName("label") val label: LocalizationField? = null,
            @SerialName("value") val value: String? = null,
        )
    }

}
