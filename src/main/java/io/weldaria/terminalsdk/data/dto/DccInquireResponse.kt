/*
 * Holds a decoded JSON inquiry reply, mapping snake_case keys to properties and keeping every
 * amount and rate as an unparsed string.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only dccOffer has a default, so a reply may omit dcc_offer, but a missing key for any other
 * property makes decoding fail.
 */
@Serializable
data class DccInquireResponse(
    @SerialName("settlement_amount") val settlementAmount: String,
    @SerialName("settlement_currency") val settlementCurrency: String,
    @SerialName("exchange_rate") val exchangeRate: String,
    @SerialName("margin_rate_percentage") val marginRatePercentage: String,
    @SerialName("commission_percentage") val commissionPercentage: String,
    val eta: String,
    @SerialName("dcc_offer") val dccOffer: Boolean? = null
)
