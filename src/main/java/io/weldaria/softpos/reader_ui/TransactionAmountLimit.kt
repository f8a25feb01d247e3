/*
 * Enforces one upper bound on transaction amounts: validate checks whole minor-unit amounts and
 * returns the shared error text or null, while isExceeded checks a decimal string against the same
 * limit.
 */
package io.weldaria.softpos.reader_ui

import java.math.BigDecimal

object TransactionAmountLimit {

    const val MAX_AMOUNT_MINOR_UNITS: Long = 5_000_000L

    const val ERROR_MESSAGE: String =
        "Transaction amount exceeds the maximum limit of 50,000.00"

    private val maxAmountDecimal = BigDecimal.valueOf(MAX_AMOUNT_MINOR_UNITS)

    /**
     * Each amount and their sum must be at most the limit, and an overflowing sum also returns the
     * error; for example, 4,000,000 plus 1,500,000 gives 5,500,000, which fails.
     */
    fun validate(amount: Long, otherAmount: Long = 0L): String? {
        val isWithinLimit = amount <= MAX_AMOUNT_MINOR_UNITS &&
            otherAmount <= MAX_AMOUNT_MINOR_UNITS &&
            runCatching { Math.addExact(amount, otherAmount) }
                .getOrElse { return ERROR_MESSAGE } <= MAX_AMOUNT_MINOR_UNITS

        return if (isWithinLimit) null else ERROR_MESSAGE
    }

    fun isExceeded(amount: String): Boolean {
        // Unparseable text counts as not exceeded; "5000001" is exceeded because it is compared
        // with the limit's raw number.
        val decimalAmount = amount.trim().toBigDecimalOrNull() ?: return false
        return decimalAmount > maxAmountDecimal
    }
}
