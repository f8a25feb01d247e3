/*
 * Suspends until the permission deferred completes, then runs action; other failures, including
 * any thrown by action, are reported as initialization failures.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.LoggerEnabler

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred

import timber.log.Timber

internal suspend fun TerminalSDK.awaitLocationPermission(
    deferred: CompletableDeferred<Unit>,
    action: () -> Unit,
) {
    try {
        deferred.await()
        action()
    } catch (e: CancellationException) {
        // Rethrown so cancellation still propagates.
        throw e
    } catch (e: Exception) {
        if (LoggerEnabler.enableLogs) {
            Timber.e(e, "Failed while waiting for location permission")
        }
        notifyInitializationFailure(e)
    }
}
