/*
 * TransactionAmountLimit checks amounts, given in minor units, against a cap of 5,000,000
 * (50,000.00). validate returns the error text or null, and isExceeded tests a numeric string.
 */
package io.weldaria.terminalsdk.utils

import java.math.BigDecimal

internal object TransactionAmountLimit {
    const val MAX_AMOUNT_MINOR_UNITS: Long = 50_000L * 100
    const val ERROR_MESSAGE: String = "Transaction amount exceeds the maximum limit of 50,000.00"

    private val maxAmountDecimal: BigDecimal = BigDecimal.valueOf(MAX_AMOUNT_MINOR_UNITS)

    /**
     * Each part is checked alone and then the sum is checked. For example, 3,000,000 + 2,500,000 =
     * 5,500,000, which returns the message.
     */
    fun validate(amount: Long, otherAmount: Long = 0L): String? {
        if (amount > MAX_AMOUNT_MINOR_UNITS) {
            return ERROR_MESSAGE
        }
        if (otherAmount > MAX_AMOUNT_MINOR_UNITS) {
            return ERROR_MESSAGE
        }

        // Overflow of the sum counts as exceeding the limit
        val total = runCatching {
            Math.addExact(amount, otherAmount)
        }.getOrNull()

        return if (total == null || total > MAX_AMOUNT_MINOR_UNITS) ERROR_MESSAGE else null
    }

    fun isExceeded(amount: String): Boolean {
        // Blank or non-numeric input counts as not exceeded. Otherwise the value is compared
        // directly with the minor-unit cap.
        val decimalAmount = amount.trim().toBigDecimalOrNull() ?: return false
        return decimalAmount > maxAmountDecimal
    }
}
