/*
 * Holds one decoded payload of receipt-style header fields plus a list of EndOfDaySummaryDto
 * entries, with snake_case JSON keys mapped to Kotlin names.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default or is nullable, so decoding fails when any key is missing or null;
 * grand_total stays a String and is not parsed as a number.
 */
@Serializable
data class InnerDataDto(
    val date: String,
    val hour: String,
    @SerialName("bank_name") val bankName: String,
    @SerialName("grand_total") val grandTotal: String,
    @SerialName("document_ref") val documentRef: String,
    @SerialName("business_name") val businessName: String,
    @SerialName("serial_number") val serialNumber: String,
    @SerialName("business_number") val businessNumber: String,
    @SerialName("terminal_number") val terminalNumber: String,
    @SerialName("end_of_day_summary") val endOfDaySummary: List<EndOfDaySummaryDto>,
    @SerialName("business_address_and_telephone") val businessAddressAndTelephone: String
)
