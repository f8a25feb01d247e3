package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ProvisionCallBack
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import timber.log.Timber

/**
 * Provisioning result handler; every non-permission failure ends in notifyInitializationFailure.
 */
internal class ProvisionCallbackImpl(private val sdk: TerminalSDK) : ProvisionCallBack {
    override fun onFailure(error: WeldaRiaError) {
        when (error) {
            is WeldaRiaError.LocationPermissionNotGrantedError -> {
                // Missing location permission is recoverable: ask for it, then retry provisioning
                // with this same callback.
                sdk.handleLocationPermissionNotGranted {
                    sdk.readerCoreUI.provision(this)
                }
                // Skips the failure notification below, so a permission prompt never reports
                // initialization as failed.
                return
            }

            else -> if (LoggerEnabler.enableLogs) {
                // Logging only; both branches fall through to the failure notification.
                when (error) {
                    is WeldaRiaError.ServerError -> {
                        Timber.tag("ProvisionCallBack")
                            .d("Provisioning ServerError: ${error.message}")
                    }

                    else -> {
                        Timber.tag("ProvisionCallBack")
                            .d("Provisioning Error: ${error.javaClass.name} ${error.message}")
                    }
                }
            }
        }
        // If not a location permission error, notify failure
        sdk.notifyInitializationFailure(WeldariaException.fromReaderError(error))
    }

    override fun onSuccess(deviceToken: String) {
        if (LoggerEnabler.enableLogs)
            Timber.d("ProvisionCallBack onSuccess in SDK in init function: $deviceToken")
        // Token is stored before the deferred completes, so code resuming from it already sees
        // storedDeviceToken.
        sdk.storedDeviceToken = (deviceToken)
        sdk.provisioningDeferred.complete(deviceToken)
        sdk.notifyInitializationSuccess()
    }
}
