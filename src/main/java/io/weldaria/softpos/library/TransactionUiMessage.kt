package io.weldaria.softpos.library

/**
 * A reader message for the UI in Arabic, English and Turkish. [holdTime] is in milliseconds;
 * zero or less keeps the message until the next one.
 */
data class TransactionUiMessage(
    val messageAr: String,
    val messageEn: String,
    val messageTr: String,
    val holdTime: Long = 0L
)
