/*
 * Bounds and checks payment amounts in minor units; both ends are inclusive, so 1 and 999999999999
 * pass and 0 fails.
 */
package io.weldaria.terminalsdk.utils

const val MIN_PAYMENT_AMOUNT = 1L
const val MAX_PAYMENT_AMOUNT = 999_999_999_999L
const val INVALID_PAYMENT_AMOUNT_MESSAGE =
    "Invalid payment amount. Must be between 1 and 999999999999 minor units."

fun isValidPaymentAmount(amount: Long): Boolean {
    return amount in MIN_PAYMENT_AMOUNT..MAX_PAYMENT_AMOUNT
}
