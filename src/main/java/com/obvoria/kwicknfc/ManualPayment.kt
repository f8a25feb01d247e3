package com.obvoria.kwicknfc

import android.content.Context
import android.util.Log
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manual payment from the main screen: charges [amount] dollars on the connected terminal and
 * reports one line through [onTransactionResult], "SUCCESS: ..." for an approved purchase,
 * "FAILED: ..." for a decline, a failure, a card-read or reader error, or a reader closed before
 * a card was read. Only the first outcome is reported. Returns at once; the SDK calls
 * back on its own threads.
 */
internal fun processManualPayment(
    terminal: Terminal,
    amount: Float,
    context: Context,
    onTransactionResult: (String) -> Unit
) {
    val amountCents = PaxProtocol.dollarsToCents(amount)
    val uuid = UUID.randomUUID().toString()
    val reported = AtomicBoolean(false)
    // Set once the card is read; a reader closing after that is the normal end of the reading
    // step, not a cancellation.
    val cardRead = AtomicBoolean(false)
    val display = String.format("%.2f", amountCents / 100.0)
    fun report(result: String) {
        if (reported.compareAndSet(false, true)) {
            Log.d("ManualPayment", "result: $result")
            onTransactionResult(result)
        }
    }
    EventLog.log("MANUAL_PAYMENT", "amount=$amountCents uuid=$uuid")

    val readCardListener = object : ReadCardListener {
        override fun onReadingStarted() {}
        override fun onReaderDisplayed() {}
        override fun onReaderWaiting() {}
        override fun onReaderReading() {}
        override fun onPinEntering() {}
        override fun onReaderFinished() {}
        override fun onReaderRetry() {}
        override fun onReadCardSuccess() {
            cardRead.set(true)
        }

        override fun onReaderError(error: String?) {
            EventLog.log("READER_ERROR", "manual " + EventLog.safe(error))
            report("FAILED: Reader error - $error")
        }

        override fun onReaderClosed() {
            // Closing after the card was read (or the purchase completed) is normal; only an
            // earlier close cancels.
            if (!cardRead.get()) report("FAILED: Reader closed")
        }

        override fun onReadCardFailure(readCardFailure: ReadCardFailure) {
            EventLog.log("READ_CARD_FAIL", "manual " + EventLog.safe(readCardFailure))
            report("FAILED: Card read failed - $readCardFailure")
        }
    }

    val sendTransactionListener = object : SendTransactionListener {
        override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
            val approved = transactionResponse.status.equals("approved", ignoreCase = true)
            EventLog.log("MANUAL_PAYMENT_RESULT", "status=${transactionResponse.status} amount=$amountCents")
            report(
                if (approved) "SUCCESS: Payment of $$display approved"
                else "FAILED: Payment of $$display declined (${transactionResponse.status})"
            )
        }

        override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) {
            EventLog.log("TXN_FAIL", "manual " + EventLog.safe(sendTransactionFailure))
            report("FAILED: ${EventLog.safe(sendTransactionFailure)}")
        }
    }

    try {
        terminal.purchase(
            amount = amountCents,
            intentId = uuid,
            customerReferenceNumber = null,
            readCardListener = readCardListener,
            sendTransactionListener = sendTransactionListener
        )
    } catch (e: Exception) {
        EventLog.log("TXN_FAIL", "manual " + EventLog.safe(e))
        report("FAILED: ${e.message}")
    }
}
