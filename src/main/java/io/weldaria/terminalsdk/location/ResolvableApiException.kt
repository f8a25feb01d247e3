package io.weldaria.terminalsdk.location

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import timber.log.Timber

/**
 * Play Services resolvable errors show their own dialog. Any other exception falls back to the
 * system location settings screen.
 */
class ResolvableApiException internal constructor(private val resolvableApiException: Exception){

    @Throws(IntentSender.SendIntentException::class)
    fun startResolutionForResult(activity: Activity, code: Int){
        if (resolvableApiException is com.google.android.gms.common.api.ResolvableApiException) {
            resolvableApiException.startResolutionForResult(activity, code)
        } else {
            // A failure to open the settings screen is logged and not rethrown; the activity gets
            // the result of a settings screen closed without a change.
            try {
                activity.startActivityForResult(
                    Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                    code
                );
            } catch (e: Throwable) {
                Timber.d(e.message)
                activity.createPendingResult(code, Intent(), PendingIntent.FLAG_IMMUTABLE).send(Activity.RESULT_CANCELED)
            }
        }
    }
}
