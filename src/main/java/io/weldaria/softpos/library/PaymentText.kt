package io.weldaria.softpos.library

/**
 * Prompt shown on the reader screen, in the local language and in English.
 */
data class PaymentText(
    val localizedPaymentText: String,
    val englishPaymentText: String
)
