/*
 * Handles the purchase outcome from the terminal SDK and hands a response string to the caller
 * waiting on the latch. A completed purchase is transformed together with its last transaction and
 * the requested amount, with parse errors replaced by an error response. A background thread then
 * switches back to the POS app. A failure is classified by its text as cancelled, offline or a
 * general error, and only the cancelled case starts the switch-back thread. Each method counts the
 * latch down as its last step.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class SendTransactionCallback(
    private val transactionData: gateService.TransactionData,
    private val transactionResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val latch: CountDownLatch
) : SendTransactionListener {

    override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
        Log.d("gateService xxx", "=== gateService RAW TRANSACTION RESPONSE 2071 ===")
        Log.d("gateService xxx", "Transaction Type: ${transactionData.transType}")
        Log.d("gateService xxx", "RAW Transaction Response: $transactionResponse")
        Log.d("gateService xxx", "Transaction UUID: ${transactionData.transactionUUID}")
        Log.d("gateService xxx", "Amount: ${transactionData.amount} cents")

        try {
            val purchaseReceipt = transactionResponse.lastTransaction
            val result = service.transformWeldaRiaPurchaseResponse(
                transactionResponse,
                purchaseReceipt,
                transactionData.amount // Pass the actual transaction amount
            )
            transactionResult.element = result
            Log.d("gateService xxx", "Transformed Transaction Result: ${transactionResult.element.toString()}")
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error parsing receipt: $e")
            // The fallback is an error response even though the SDK reported completion, so the
            // caller cannot tell a charged sale from a failed one by this string alone.
            transactionResult.element = service.buildErrorResponseAndSwitchBack("receipt parsing failed, Transaction completed")
        }

        // Switch back to the POS app in the background
        Thread {
            try {
                Thread.sleep(500)
                service.tryAutomaticSwitch()
                Thread.sleep(1000)
                if (service.isAppInForeground()) {
                    service.showReturnToPosAppNotification()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()

        latch.countDown()
    }

    override fun onSendTransactionFailure(failure: SendTransactionFailure) {
        Log.e("gateService xxx", "Transaction failed: $failure")
        EventLog.log("TXN_FAIL", "transaction " + EventLog.safe(failure))

        // The abort is notified for every failure before it is classified, cancelled ones
        // included.
        gateService.notifyTransactionAbort()

        // Classification rests on the failure's toString text, so it depends on the wording the
        // SDK produces.
        val errorMessage = failure.toString()
        // Both spellings are matched ignoring case; for example "Transaction Canceled by user"
        // yields the aborted response, and cancellation wins even when the text also contains
        // "could not be established".
        val isCancelled = errorMessage.contains("canceled", ignoreCase = true) ||
                         errorMessage.contains("cancelled", ignoreCase = true)

        transactionResult.element = if (isCancelled) {
            service.buildAbortedResponse("Transaction canceled")
        } else if (errorMessage.contains("could not be established", ignoreCase = true)) {
            // Connection failures get the dedicated offline response rather than the generic
            // error.
            service.buildDeviceOfflineResponseAndSwitchBack()
        } else {
            service.buildErrorResponseAndSwitchBack("Transaction failed - $failure")
        }

        // Only cancelled transactions switch back here
        if (isCancelled) {
            Thread {
                try {
                    Thread.sleep(500)
                    service.tryAutomaticSwitch()
                    Thread.sleep(1000)
                    if (service.isAppInForeground()) {
                        service.showReturnToPosAppNotification()
                    }
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }.start()
        }

        latch.countDown()
    }
}
