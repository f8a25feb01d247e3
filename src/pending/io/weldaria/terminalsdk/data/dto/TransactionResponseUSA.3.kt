/*
 * Models a serializable transaction response with an optional status and a nested serializable
 * event type.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
class TransactionResponseUSA {
    private val status: String? = null

    /**
     * Every event field defaults to null except receipt, so decoded input must supply a receipt.
     */
    @Serializable
    data class Event(
        val rrn: String? = null,
        val stan: String? = null,
        val type: String? = null,
        val status: String? = null,
        val receipt: Receipt
    ) {
        companion object {
        }
    }

    companion object {

    }
}
