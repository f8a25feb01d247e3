/*
 * Completes the given deferred at once when location permission is already granted; otherwise it
 * launches the location settings activity on the main thread with a result receiver that holds the
 * deferred.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.location.LocationSettingsActivity
import io.weldaria.terminalsdk.location.isLocationPermissionGranted
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread

import kotlinx.coroutines.CompletableDeferred

import timber.log.Timber

internal suspend fun TerminalSDK.bindLocationPermission(deferred: CompletableDeferred<Unit>) {
    if (!activity.isLocationPermissionGranted()) {
        runOnMainThread {
            try {
                val receiver = LocationPermissionResultReceiver(deferred)
                activity.startActivity(
                    LocationSettingsActivity.buildIntent(activity, receiver),
                )
            } catch (e: Exception) {
                if (LoggerEnabler.enableLogs) {
                    Timber.e(e, "Unable to launch location permission activity")
                }
                // Skips completion if the deferred was already completed elsewhere.
                if (!deferred.isCompleted) {
                    // An exceptional completion makes await() on this deferred throw this
                    // exception.
                    deferred.completeExceptionally(e)
                }
            }
        }
    } else if (!deferred.isCompleted) {
        deferred.complete(Unit)
    }
}
