package io.weldaria.terminalsdk

import io.weldaria.softpos.library.TransactionType
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * Traces one step of a card read toward its receipt share, with the time since the read started.
 */
internal fun logReceiptNfcTrace(intentId: String, transactionType: TransactionType, startedAt: Long, message: String) {
    if (LoggerEnabler.enableLogs) {
        Timber.tag("ReceiptNfcTrace").d(
            "intent=%s type=%s +%dms %s",
            intentId,
            transactionType.name,
            System.currentTimeMillis() - startedAt,
            message,
        )
    }
}
