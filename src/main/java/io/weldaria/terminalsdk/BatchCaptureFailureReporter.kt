package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.BatchCaptureListener
import io.weldaria.terminalsdk.listeners.failures.BatchCaptureFailure

/** Reports a GeneralFailure to the BatchCaptureListener (no exception callback). */
internal class BatchCaptureFailureReporter(
    private val listener: BatchCaptureListener,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // Only the typed failure is delivered; onWeldariaException is never called from this
        // reporter.
        listener.onBatchCaptureFailure(BatchCaptureFailure.GeneralFailure(message))
    }
}
