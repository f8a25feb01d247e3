package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.BatchCaptureResponse
import io.weldaria.terminalsdk.listeners.failures.BatchCaptureFailure

/**
 * Reports a batch capture: BatchCaptureResponse on success, BatchCaptureFailure otherwise.
 */
interface BatchCaptureListener : WeldariaExceptionCallback {
    fun onBatchCaptureCompleted(batchCaptureResponse: BatchCaptureResponse)
    fun onBatchCaptureFailure(batchCaptureFailure: BatchCaptureFailure)
}
