/*
 * Adapts the provisioning library's callback to a suspended coroutine: a success resumes the
 * waiting CancellableContinuation with the device token, and a failure resumes it with a
 * ProvisioningException. Both paths check isActive first, so a callback that arrives after
 * cancellation or after an earlier result is only logged.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.ProvisioningException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

internal class ProvisionDeviceCallback(private val continuation: CancellableContinuation<String>) :
    ProvisionCallBack {

    override fun onSuccess(deviceToken: String) {
        if (LoggerEnabler.enableLogs) Timber.tag("Provisioning").d("Provisioning successful")

        // Resuming a continuation that has already completed throws IllegalStateException, and
        // this guard skips that case.
        if (continuation.isActive) {
            continuation.resume(deviceToken)
        }
    }

    override fun onFailure(error: WeldaRiaError) {
        if (LoggerEnabler.enableLogs) Timber.tag("Provisioning").d("Provisioning failed: $error")

        if (continuation.isActive) {
            continuation.resumeWithException(
                ProvisioningException(
                    error.message ?: "Provisioning failed"
                )
            )
        }
    }
}
