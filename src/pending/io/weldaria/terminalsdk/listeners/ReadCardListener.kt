package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure

/**
 * Reports card-reading stages, reader errors and retries, plus a success or failure outcome.
 */
interface ReadCardListener {
    fun onReadingStarted()
    fun onReaderDisplayed()
    fun onReaderWaiting()
    fun onReaderReading()
    fun onPinEntering()
    fun onReaderFinished()
    fun onReaderError(error : String)
    fun onReaderRetry()
    fun onReaderClosed()
    fun onReadCardSuccess()
    fun onReadCardFailure(readCardFailure: ReadCardFailure)
}
