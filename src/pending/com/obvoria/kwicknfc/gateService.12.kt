/*
 * Defines an Android Service that holds a transaction record type and the two-character string
 * codes naming each transaction type.
 */
package com.obvoria.kwicknfc

import android.app.Service

class gateService : Service() {

    /**
     * Only the type, amount and two UUIDs must be given; the optional IDs default to null and the
     * flags to false.
     */
    data class TransactionData(
        val transType: String,
        val amount: Long,
        val transactionUUID: String,
        val refundUUID: String,
        val originalTransactionId: String? = null,

        val authorizationUuid: String? = null,
        val isReverse: Boolean = false,
        val tipRequested: Boolean = false,
        val signRequested: Boolean = false,
        val tableValue: String = ""
    )

    object TransactionTypes {
        const val PURCHASE            = "01"
        /**
         * REVERSE and REFUND share the same code, so comparing a code against either constant
         * matches both.
         */
        const val REVERSE             = "02"
        const val REFUND              = "02"
        const val AUTHORIZE           = "03"
        const val AUTHORIZE_CAPTURE   = "04"
        const val TIP_ADJUST          = "06"
        const val AUTHORIZE_INCREASE  = "07"
        const val VOID_CANCEL         = "16"
    }
}
