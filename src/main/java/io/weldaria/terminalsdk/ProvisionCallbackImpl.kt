/*
 * Bridges the softpos ProvisionCallBack to a suspended caller waiting on a continuation. On
 * success it stores the device token, completes the SDK's provisioning deferred, resumes the
 * caller and then notifies initialization success.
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

/**
 * Provisioning result handler. A missing location permission asks for it and provisions again; any
 * other failure resumes the continuation with a ProvisioningException, which the SDK reports
 * through notifyInitializationFailure.
 */
class ProvisionCallbackImpl(
    private val sdk: TerminalSDK,
    private val continuation: CancellableContinuation<String>,
) : ProvisionCallBack {
    override fun onFailure(error: WeldaRiaError) {
        // This branch returns without resuming, so the same continuation stays pending until the
        // retried provision calls back again.
        if (error is WeldaRiaError.LocationPermissionNotGrantedError) {
            sdk.handleLocationPermissionNotGranted {
                sdk.attemptProvision(continuation, sdk)
            }
            return
        }
        if (LoggerEnabler.enableLogs) {
            // Logging only; both branches fall through to the failure below.
            when (error) {
                is WeldaRiaError.ServerError -> {
                    Timber.tag("ProvisionCallBack")
                        .d("Provisioning ServerError: ${error.message}")
                }

                else -> {
                    Timber.tag("ProvisionCallBack").d("Provisioning failed: ${error.message}")
                }
            }
        }
        // Skips resuming when the continuation is no longer active, for example when it was
        // cancelled or already resumed.
        if (continuation.isActive) {
            continuation.resumeWithException(
                ProvisioningException(error.message ?: "Unknown provisioning error"),
            )
        }
    }

    override fun onSuccess(deviceToken: String) {
        if (LoggerEnabler.enableLogs)
            Timber.d("ProvisionCallBack onSuccess")
        // The token is stored and the deferred completed before the resume, so the resumed caller
        // finds both already set.
        sdk.storedDeviceToken = deviceToken
        sdk.provisioningDeferred.complete(deviceToken)
        if (continuation.isActive) {
            continuation.resume(deviceToken)
        }
        // Runs even when the continuation was no longer active.
        sdk.notifyInitializationSuccess()
    }
}
