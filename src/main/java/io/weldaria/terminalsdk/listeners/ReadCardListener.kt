/*
 * Reports each stage of a card read through separate callbacks: started, displayed, waiting,
 * reading, PIN entry, finished, retry, closed and error, followed by success or failure. Dismissal
 * and VAS capture have empty default bodies, so implementers may skip them.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure

interface ReadCardListener : WeldariaExceptionCallback {
    fun onReadingStarted()
    fun onReaderDisplayed()
    fun onReaderWaiting()
    fun onReaderReading()
    fun onPinEntering()
    fun onReaderFinished()
    fun onReaderError(error : String?)
    fun onReaderRetry()
    fun onReaderClosed()
    fun onReadCardSuccess()
    fun onReadCardFailure(readCardFailure: ReadCardFailure)
    fun onReaderDismissed() {}
    /** Value-added-service (loyalty pass) data read with the card. */
    fun onVasCaptured(vas: Vas) {}
}
