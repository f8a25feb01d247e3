/*
 * Completion handler that clears the SDK's pending location-permission request only if it is still
 * this exact deferred, checked under the SDK's lock.
 */
package io.weldaria.terminalsdk

import kotlinx.coroutines.CompletableDeferred

internal class ClearPendingLocationPermission(
    private val sdk: TerminalSDK,
    private val deferred: CompletableDeferred<Unit>,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        synchronized(sdk) {
            if (sdk.pendingLocationPermissionRequest === deferred) {
                sdk.pendingLocationPermissionRequest = null
            }
        }
    }
}
