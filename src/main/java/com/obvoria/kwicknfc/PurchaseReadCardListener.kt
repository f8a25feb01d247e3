package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/**
 * Purchase Read Card Listener - handles reading state during purchase transactions
 */
class PurchaseReadCardListener(
    private val purchaseResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val latch: CountDownLatch,
    private val purchaseApproved: Ref.BooleanRef
) : ReadCardListener {
    /**
     * Success only logs. The latch is left for the transaction listener to release.
     */
    override fun onReadCardSuccess() {
        android.util.Log.d("gateService xxx", "Card read successfully")
    }

    override fun onReadCardFailure(readCardFailure: ReadCardFailure) {
        android.util.Log.e("gateService xxx", "Card read failure: $readCardFailure")
        EventLog.log("READ_CARD_FAIL", "purchase ${EventLog.safe(readCardFailure)}")
        // For payment: readCardFailure -> Return to the POS app with "Card read failed"
        purchaseResult.element = service.buildErrorResponseAndSwitchBack("Card read failed - $readCardFailure")
        // The result is set before countDown so the released waiter sees the read failure.
        latch.countDown()
    }

    override fun onReaderDisplayed() {
        android.util.Log.d("gateService xxx", "Reader Displayed")
    }

    /**
     * Callback when reader process is closed.
     * It can also fire after a successful charge, so an approved payment
     * must not be treated as a cancellation.
     */
    override fun onReaderClosed() {
        android.util.Log.d("gateService xxx", "Reader Closed")
        EventLog.log("READER_CLOSED", "purchase approved=${purchaseApproved.element}")

        // Check if payment was already approved before treating this as cancellation
        if (purchaseApproved.element) {
            // purchaseApproved is set elsewhere on a completed transaction. In that case neither
            // the result nor the latch is touched.
            android.util.Log.d("gateService xxx", "Reader closed after successful charge - ignoring (signature/response still in progress)")
            // Do not set purchaseResult or countDown() - the success flow handles it
            return
        }

        // Only treat as cancellation if payment NOT approved yet
        purchaseResult.element = service.buildAbortedResponse("Reader closed")
        // The switch back runs on its own thread after 500 ms. This lets countDown below release
        // the waiter at once instead of after the delay.
        Thread {
            try {
                Thread.sleep(500)
                android.util.Log.d("gateService xxx", "Payment cancelled (reader closed) - attempting automatic switch back to ShopTill")
                service.tryAutomaticSwitch()
            } catch (e: InterruptedException) {
                // Restores the interrupt flag. An interrupt during the sleep skips the switch.
                Thread.currentThread().interrupt()
            }
        }.start()
        latch.countDown()
    }

    override fun onReaderWaiting() {
        android.util.Log.d("gateService xxx", "Reader waiting for card")
    }

    override fun onReaderReading() {
        android.util.Log.d("gateService xxx", "Reading card in progress")
    }

    override fun onReaderRetry() {
        android.util.Log.d("gateService xxx", "Reader retry needed")
    }

    override fun onPinEntering() {
        android.util.Log.d("gateService xxx", "PIN entry in progress")
    }

    override fun onReaderFinished() {
        android.util.Log.d("gateService xxx", "Card read completed")
    }

    override fun onReadingStarted() {
        android.util.Log.d("gateService xxx", "Card read started")
    }

    /**
     * Callback when reader encounters an error.
     * Special handling: MissingEncryptionKeysError is returned as an error with a retry message.
     */
    override fun onReaderError(error: String?) {
        android.util.Log.e("gateService xxx", "Reader error: $error")
        EventLog.log("READER_ERROR", "purchase ${EventLog.safe(error)}")
        // Matched by substring. A null error takes the generic branch and yields "Reader error -
        // null".
        purchaseResult.element = if (error?.contains("MissingEncryptionKeysError") == true) {
            // MissingEncryptionKeysError - return error with retry info
            service.buildErrorResponseAndSwitchBack("Retry in 20 sec. ReaderError,missing encryptionkey")
        } else {
            service.buildErrorResponseAndSwitchBack("Reader error - $error")
        }
        latch.countDown()
    }
}
