/*
 * Listens to the card reader during a read and releases the waiting caller only on terminal
 * events. A read failure, a closed reader and a reader error each write a response into the shared
 * Ref and then count the latch down. The success, display and progress callbacks only log and
 * leave the latch alone. A closed reader records an aborted response rather than an error and
 * switches back to the POS app on a background thread after a short delay.
 */
package com.obvoria.kwicknfc

import android.util.Log
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ReadCardCallback(
    private val transactionResult: Ref.ObjectRef<String?>,
    private val service: gateService,
    private val latch: CountDownLatch
) : ReadCardListener {
    /**
     * Only logs; it does not count the latch down, so the waiting caller stays blocked after a
     * successful read.
     */
    override fun onReadCardSuccess() {
        Log.d("gateService xxx", "Card read successfully")
    }

    override fun onReadCardFailure(failure: ReadCardFailure) {
        Log.e("gateService xxx", "Card read failure: $failure")
        EventLog.log("READ_CARD_FAIL", "transaction " + EventLog.safe(failure))
        transactionResult.element = service.buildErrorResponseAndSwitchBack("Card read failed - $failure")
        latch.countDown()
    }

    override fun onReaderDisplayed() {
        Log.d("gateService xxx", "Reader Displayed")
    }

    override fun onReaderClosed() {
        Log.d("gateService xxx", "Reader Closed")
        EventLog.log("READER_CLOSED", "transaction")
        // A closed reader is reported as an aborted response, unlike read failure and reader
        // error, which both build error responses.
        transactionResult.element = service.buildAbortedResponse("Reader closed")
        // Switch back to the POS app in the background after the reader closes
        Thread {
            try {
                Thread.sleep(500)
                Log.d("gateService xxx", "Transaction cancelled (reader closed) - attempting automatic switch back")
                service.tryAutomaticSwitch()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }.start()
        // Counted down right after the thread starts, so the caller resumes without waiting for
        // the 500 ms delay or the switch.
        latch.countDown()
    }

    override fun onReaderWaiting() {
        Log.d("gateService xxx", "Reader waiting for card")
    }

    override fun onReaderReading() {
        Log.d("gateService xxx", "Reading card in progress")
    }

    override fun onReaderRetry() {
        Log.d("gateService xxx", "Reader retry needed")
    }

    override fun onPinEntering() {
        Log.d("gateService xxx", "PIN entry in progress")
    }

    override fun onReaderFinished() {
        Log.d("gateService xxx", "Card read completed")
    }

    override fun onReadingStarted() {
        Log.d("gateService xxx", "Card read started")
    }

    override fun onReaderError(error: String?) {
        Log.e("gateService xxx", "Reader error: $error")
        EventLog.log("READER_ERROR", "transaction " + EventLog.safe(error))

        // An error text containing MissingEncryptionKeysError gets a fixed retry message; any
        // other text is embedded as is, and a null error gives "Reader error - null".
        transactionResult.element = if (error?.contains("MissingEncryptionKeysError") == true) {
            service.buildErrorResponseAndSwitchBack("Retry in 20 sec. ReaderError,missing encryptionkey")
        } else {
            service.buildErrorResponseAndSwitchBack("Reader error - $error")
        }
        latch.countDown()
    }
}
