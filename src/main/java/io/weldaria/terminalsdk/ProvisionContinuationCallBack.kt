package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.ProvisioningException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import timber.log.Timber

/**
 * Implementation of ProvisionCallBack that uses coroutines to handle the asynchronous provisioning process.
 * This class bridges the gap between the callback-based provisioning and Kotlin coroutines.
 *
 * @property continuation The coroutine continuation that will be resumed when provisioning completes.
 */
class ProvisionContinuationCallBack(
    private val continuation: CancellableContinuation<String>
) : ProvisionCallBack {

    /**
     * Called when provisioning fails.
     * Logs the error and resumes the coroutine with a failure result.
     * Only resumes the continuation if it is still active.
     *
     * @param error The error that occurred during provisioning.
     */
    override fun onFailure(error: WeldaRiaError) {
        // The whole error is logged through its string form.
        if (LoggerEnabler.enableLogs) Timber.tag("Provisioning")
            .d("Provisioning failed: $error")
        // Resuming a continuation a second time throws IllegalStateException. This check lets a
        // late or repeated callback be ignored after the first result or a cancellation.
        if (continuation.isActive)
            // When error.message is null, the fallback text gives the exception a message.
            continuation.resumeWithException(
                ProvisioningException(
                    error.message ?: "Provisioning failed"
                )
            )
    }

    /**
     * Called when provisioning succeeds.
     * Logs the success and resumes the coroutine with the device token.
     * Only resumes the continuation if it is still active.
     *
     * @param deviceToken The token received after successful provisioning.
     */
    override fun onSuccess(deviceToken: String) {
        // The device token is a secret and is not written to the log
        if (LoggerEnabler.enableLogs) Timber.tag("Provisioning").d("Provisioning successful")
        // This follows the same rule as onFailure: only the first callback that finds the
        // continuation active decides the result.
        if (continuation.isActive)
            continuation.resume(deviceToken)
    }

}
