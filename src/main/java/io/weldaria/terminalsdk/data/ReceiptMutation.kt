/*
 * Rewrites purchase, refund and authorize responses so one chosen transaction, its events and each
 * event's receipt JSON read as declined. Each extension copies its response with rewritten details
 * and the string "declined"; declineTransaction finds the transaction by id, and declinedJson
 * overlays fixed declined fields on each receipt.
 */
package io.weldaria.terminalsdk.data

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Lenient parser for receipt JSON that gets rewritten as declined.
 */
private val json = Json {
    ignoreUnknownKeys = true
    // Lenient mode lets parseToJsonElement accept loosely formatted receipt text, such as unquoted
    // keys.
    isLenient = true
    encodeDefaults = true
}


/**
 * copy is called positionally, so the rewritten details and "declined" fill the first two
 * primary-constructor parameters, in that order.
 */
internal fun PurchaseResponse.withDeclinedOutcomeForReversal(transactionUuid: String): PurchaseResponse =
    copy(
        declineTransaction(details, transactionUuid),
        "declined",
    )

internal fun RefundResponse.withDeclinedOutcomeForReversal(transactionUuid: String): RefundResponse =
    copy(
        declineTransaction(details, transactionUuid),
        "declined",
    )

internal fun AuthorizeResponse.withDeclinedOutcomeForReversal(transactionUuid: String): AuthorizeResponse =
    copy(
        declineTransaction(details, transactionUuid),
        "declined",
    )

private fun declineTransaction(
    data: IntentDetails,
    transactionUuid: String,
): IntentDetails {
    // With no transaction matching the id, the details are returned unchanged, including the
    // intent status and completedAt.
    val hasMatch = data.transactions.any { it.id == transactionUuid }
    if (!hasMatch) return data

    // Only the matching transaction and all its events become declined; other transactions pass
    // through untouched.
    return data.copy(
        status = "declined",
        completedAt = null,
        transactions = data.transactions.map { tx ->
            if (tx.id != transactionUuid) return@map tx
            tx.copy(
                status = TransactionResponse.Status.DECLINED,
                events = tx.events.map { event ->
                    event.copy(
                        status = TransactionResponse.Status.DECLINED,
                        receipt = event.receipt.copy(
                            data = event.receipt.data.declinedJson(),
                        ),
                    )
                },
            )
        },
    )
}

// Returns the receipt JSON with a declined outcome, or the input unchanged if it is not a JSON object.
private fun String.declinedJson(): String {
    // A parse failure or non-object JSON, such as an array, yields null, so the original string is
    // returned.
    val obj = runCatching { json.parseToJsonElement(this).jsonObject }.getOrNull()
        ?: return this

    return buildJsonObject {
        // Original keys are copied first, so the puts below overwrite existing status and approval
        // fields while other keys keep their values.
        obj.forEach { (key, value) -> put(key, value) }
        put("status", JsonPrimitive("declined"))
        put("is_approved", JsonPrimitive(false))
        put("is_reversed", JsonPrimitive(false))
        put("approval_code", JsonNull)
        put("action_code", JsonPrimitive("122"))
        put(
            "status_message",
            buildJsonObject {
                put("english", JsonPrimitive("Declined"))
                put("arabic", JsonPrimitive("مرفوضة"))
            },
        )
    }.toString()
}
