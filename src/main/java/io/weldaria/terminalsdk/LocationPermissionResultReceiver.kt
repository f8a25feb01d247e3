package io.weldaria.terminalsdk

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.weldaria.terminalsdk.location.LocationPermissionDeniedException
import io.weldaria.terminalsdk.location.LocationSettingsActivity
import kotlinx.coroutines.CompletableDeferred

/**
 * Receives LocationSettingsActivity's result: RESULT_OK (permission granted and location enabled)
 * completes [deferred]; any other code fails it with LocationPermissionDeniedException.
 */
internal class LocationPermissionResultReceiver(
    private val deferred: CompletableDeferred<Unit>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == Activity.RESULT_OK) {
            deferred.complete(Unit)
            return
        }
        val reason = when (resultCode) {
            LocationSettingsActivity.RESULT_PERMANENTLY_PERMISSION_DENIED -> "Location permission permanently denied"
            LocationSettingsActivity.RESULT_GPS_NOT_ENABLED -> "Location services are not enabled"
            else -> "Location permission denied"
        }
        deferred.completeExceptionally(LocationPermissionDeniedException(reason))
    }
}
