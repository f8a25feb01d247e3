/*
 * Answers NFC reader commands as an emulated card for the receipt share session held by
 * ReceiptNfcShareManager. Each command re-reads the current session; without a usable URL it
 * reports a failure and returns a fixed status word, otherwise ReceiptNfcApduProcessor builds the
 * reply.
 */
package io.weldaria.terminalsdk.nfc

import android.content.Intent
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * Host card emulation service that answers APDUs for the active receipt share session.
 *
 * Without a session holding a non-blank URL it reports a service failure and answers "function not supported".
 */
class ReceiptNfcShareService : HostApduService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val session = ReceiptNfcShareManager.currentSession()
        traceService("onStartCommand flags=$flags startId=$startId sessionId=${session?.id} urlPresent=${!session?.url.isNullOrBlank()}")
        // Only traces the session state; START_STICKY asks Android to recreate the service after
        // it is killed.
        return START_STICKY
    }

    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray {
        // Fetched per command, so a session replaced between two reader commands takes effect on
        // the next one.
        val session = ReceiptNfcShareManager.currentSession()
        traceService("processCommandApdu size=${commandApdu?.size ?: 0} sessionId=${session?.id} urlPresent=${!session?.url.isNullOrBlank()}")
        val url = session?.url
        // A null session, null URL or blank URL all land here, and the failure is reported again
        // on every such command.
        if (url.isNullOrBlank()) {
            ReceiptNfcShareManager.notifyServiceFailure("No active receipt URL")
            return ReceiptNfcApduProcessor.SW_FUNCTION_NOT_SUPPORTED
        }

        // The processor gets the raw, possibly null, command bytes and reads the session itself
        // through its supplier lambda.
        return apduProcessor.process(commandApdu)
    }

    override fun onDeactivated(reason: Int) {
        traceService("onDeactivated reason=$reason")
    }

    // Supplies the current share session and reports when it has been shared.
    private val apduProcessor = ReceiptNfcApduProcessor(
        { ReceiptNfcShareManager.currentSession() },
        {
            // Runs whenever the processor decides the receipt was shared.
            ReceiptNfcShareManager.notifyShared()
        },
    )

    companion object {
        const val EXTRA_RECEIPT_URL = "io.weldaria.terminalsdk.nfc.RECEIPT_URL"

        private fun traceService(message: String) {
            // Tracing costs nothing unless logging is enabled.
            if (LoggerEnabler.enableLogs) {
                Timber.tag("ReceiptNfcTrace").d("service $message")
            }
        }
    }
}
