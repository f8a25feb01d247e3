/*
 * Runs a one-shot flow that makes sure fine-location permission is held and the device location
 * settings are satisfied, then closes itself. onCreate first reads an optional ResultReceiver,
 * then either checks settings through LocationManager or requests the permission, and a grant
 * leads to the same settings check. Each path that ends the flow goes through finishWithResult,
 * which reports one code as the activity result and to the receiver.
 */
package io.weldaria.terminalsdk.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import io.weldaria.terminalsdk.location.listeners.LocationSettingsListener
import io.weldaria.terminalsdk.location.listeners.LocationSettingsStatusFailure
import timber.log.Timber

internal class LocationSettingsActivity : AppCompatActivity() {

    /**
     * Null when the launcher passed no receiver, and results then reach the caller only through
     * setResult.
     */
    private var resultReceiver: ResultReceiver? = null

    companion object {

        private const val PARAM_RESULT_RECEIVER = "io.weldaria.terminalsdk.location.RESULT_RECEIVER"

        /**
         * RESULT_PERMISSION_DENIED equals Activity.RESULT_CANCELED (0), the code an activity
         * closed without setResult also returns, and none of these three equals RESULT_OK (-1).
         */
        const val RESULT_PERMISSION_DENIED = 0
        const val RESULT_PERMANENTLY_PERMISSION_DENIED = 1
        const val RESULT_GPS_NOT_ENABLED = 2

        fun buildIntent(context: Context, resultReceiver: ResultReceiver? = null): Intent {
            val intent = Intent(context, LocationSettingsActivity::class.java)
            // The extra is added only when a receiver exists, so onCreate otherwise reads null.
            if (resultReceiver != null) {
                intent.putExtra(PARAM_RESULT_RECEIVER, resultReceiver)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 33 the typed getParcelableExtra overload is used, and earlier releases have
        // only the untyped one.
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(PARAM_RESULT_RECEIVER, ResultReceiver::class.java)
        } else {
            intent.getParcelableExtra(PARAM_RESULT_RECEIVER)
        }

        if(this.isLocationPermissionGranted()) {
            requestLocationSettings()
        } else {
            requestLocationPermission()
        }
    }

    private fun requestLocationPermission(){

        // Request code 100 is what onRequestPermissionsResult checks before it treats the answer
        // as a grant.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            100
        )

    }

    private fun requestLocationSettings(){

        LocationManager.checkLocationSettings(this,

            object : LocationSettingsListener {
                override fun onLocationSettingsSuccess() {
                    finishWithResult(Activity.RESULT_OK)
                }

                override fun onLocationSettingsFailure(
                    locationSettingsStatusFailure: LocationSettingsStatusFailure
                ) {

                    if (locationSettingsStatusFailure is LocationSettingsStatusFailure.ResultResolutionRequired) {

                        // The outcome of the resolution screen comes back to onActivityResult
                        // under request code 101.
                        locationSettingsStatusFailure.resolvable
                            .startResolutionForResult(this@LocationSettingsActivity, 101)
                    } else if (locationSettingsStatusFailure is LocationSettingsStatusFailure.ResultSettingsChangeUnavailable) {

                        finishWithResult(RESULT_GPS_NOT_ENABLED)
                    }

                }

            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result means the request was cancelled and is treated as a denial
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationSettings()
        } else {
            // After a refusal, a false rationale flag means the user chose not to be asked again,
            // so the two kinds of denial get distinct codes.
            if (!isLocationPermissionPermanentlyDenied()) {
                Timber.d("Location permission denied")
                finishWithResult(RESULT_PERMISSION_DENIED)
            } else {
                Timber.d("Location permission permanently denied")
                finishWithResult(RESULT_PERMANENTLY_PERMISSION_DENIED)
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only code 101 with RESULT_OK counts as settings fixed. For example, backing out of the
        // screen gives RESULT_CANCELED and ends as RESULT_GPS_NOT_ENABLED.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("Location settings changed")
                finishWithResult(Activity.RESULT_OK)
                return
            }
        }

        finishWithResult(RESULT_GPS_NOT_ENABLED)
    }

    private fun finishWithResult(resultCode: Int) {
        // setResult runs before finish so the code is attached when the activity closes, and the
        // receiver gets the same code with no data bundle.
        setResult(resultCode)
        resultReceiver?.send(resultCode, null)
        finish()
    }

}
