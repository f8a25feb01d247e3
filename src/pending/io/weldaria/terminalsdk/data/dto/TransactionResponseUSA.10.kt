/*
 * Describes a transaction response decoded with kotlinx.serialization, with a nested Event type
 * for each status change and its localized text and amounts. Decoding fills the outer class from
 * JSON keys matching the property names, and each nested object decodes into its own serializable
 * class.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Almost every property is nullable with a null default, so a key absent from the JSON decodes to
 * null instead of failing; hasRecieptSent instead defaults to false when absent.
 */
@Serializable
data class TransactionResponseUSA(
    val id: String? = null,
    val success: Boolean? = null,
    val requestedAmount: Int? = null,
    val tipsAmount: Int? = null,
    val transactionNumber: Int? = null,
    val transactionType: String? = null,
    val paymentType: String? = null,
    val scheme: String? = null,
    val status: String? = null,
    val reference: String? = null,
    val createdDate: String? = null,
    val cardTender: CardTenderUSA? = null,
    val requestSpecifications: RequestSpecificationsUSA? = null,
    val events: List<Event?>? = null,
    val cashierId: Int? = null,
    val siteId: Int? = null,
    val deviceId: Int? = null,
    val deviceMobileNumber: String? = null,
    val currency: String? = null,
    val description: String? = null,
    val purchaseId: String? = null,
    val uuid: String? = null,
    val fromReceipt: Boolean? = null,
    val receiptPrinted: Boolean? = null,
    val transferredTo: TransferredInfoUSA? = null,
    val surchargeAmount: Int? = null,
    val surchargePercentage: Int? = null,
    val surchargeValue: Int? = null,
    val archivedContent: ArchivedContentUSA? = null,
    val debtRepay: Int? = null,
    val transactionJson: String? = null,
    val statusText: String? = null,
    val stan: String? = null,
    val mid: String? = null,
    val tid: String? = null,
    val acquirer: String? = null,
    val localData: LocalData? = null,
    val currentReceiptPrinted: Boolean? = null,
    val hasRecieptSent: Boolean? = false,
    val externalPaymentId : String? = null
) {
    // The events list allows null entries. Localization has no default, so decoding any event
    // object without that key throws MissingFieldException and fails the whole response.
    @Serializable
    data class Event(
        val id: String? = null,
        val status: Int? = null,
        val statusText: String? = null,
        val createdDate: String? = null,
        val operator: String? = null,
        val data: EventData? = null,
        val localization: LocalizationFieldUSA
    ) {
        /**
         * The JSON keys "ar" and "en" map to these properties; a missing key leaves an empty
         * string.
         */
        @Serializable
        data class LocalizationFieldUSA(
            @SerialName("ar")
            val arabic : String = "",
            @SerialName("en")
            val english : String = ""
        ){

        }

        /**
         * All amounts are optional; prepareResponseAmount is a Double while the other two are Int.
         */
        @Serializable
        data class EventData(
            val amount : Int? = null ,
            val availableAmount : Int? = null,
            val prepareResponseAmount : Double? = null,

        )

    }
}
