/*
 * Logs a send-transaction failure for one purchase-with-tip request under the ReceiptNfcTrace tag,
 * using the text given at construction as the intent label.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlin.jvm.functions.Function1
import timber.log.Timber

internal class SdkEnvironmentLogger(
    private val text: String
) : Function1<SendTransactionFailure, Unit> {
    override fun invoke(o: SendTransactionFailure) {
        // While LoggerEnabler.enableLogs is false, nothing is logged and the failure is ignored.
        if (LoggerEnabler.enableLogs) {
            Timber.tag("ReceiptNfcTrace").d(
                "intent=%s backend purchase-with-tip failed failure=%s",
                text,
                o
            )
        }
    }
}
