/*
 * Watches location permission and provider state and periodically fetches one device location,
 * using either the fused provider from Google Play services or the platform location manager.
 * initializeLocationManager must run first: it stores the application and listeners in lateinit
 * fields that the other methods read, then starts two coroutine loops on the main thread. One loop
 * reports changes in permission and provider state to the permissions listener. The other calls
 * startLocationUpdates every five minutes while access is allowed. Registered callbacks are kept
 * in fields so each new fetch can unregister the previous one, and checkLocationSettings
 * separately checks settings for an activity and reports to a settings listener.
 */
package io.weldaria.terminalsdk.location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task
import io.weldaria.terminalsdk.location.listeners.LocationPermissionsListener
import io.weldaria.terminalsdk.location.listeners.LocationSettingsListener
import io.weldaria.terminalsdk.location.listeners.LocationSettingsStatusFailure
import io.weldaria.terminalsdk.location.listeners.LocationUpdatesListener
import io.weldaria.terminalsdk.utils.MobileServices
import io.weldaria.terminalsdk.utils.MobileServicesUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

object LocationManager {

    private lateinit var locationPermissionsListener: LocationPermissionsListener

    internal lateinit var locationUpdatesListener: LocationUpdatesListener

    private lateinit var application: Application

    /**
     * Last listener registered with the platform network provider; getOtherLocation removes it
     * before registering a new one, so repeated cycles do not stack listeners on this provider.
     */
    private var networkListener: LocationListener? = null

    private var gpsListener: LocationListener? = null

    /**
     * Last fused-provider callback; getGMSLocation removes it before each new request.
     */
    private var gmsCallback: LocationCallback? = null

    /**
     * Dispatchers.Main.immediate runs both loops and the fetch calls they make on the main thread;
     * delay suspends the coroutine rather than blocking that thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    fun initializeLocationManager(
        application: Application,
        locationPermissionsListener: LocationPermissionsListener,
        locationUpdatesListener: LocationUpdatesListener
    ) {

        this.locationPermissionsListener = locationPermissionsListener
        this.locationUpdatesListener = locationUpdatesListener
        this.application = application

        // Both start false, meaning granted and enabled, so the first pass reports only a bad
        // state: if permissions are denied at start, onLocationPermission(true) fires at once, but
        // if they are granted nothing fires until they change.
        val previousArePermissionsDeniedValue = AtomicBoolean()
        val previousIsGpsDisabledValue = AtomicBoolean()

        // Reports only transitions: each value is compared with the one seen on the previous pass,
        // and the listener is called only when it differs.
        scope.launch {
            //Check and notify permission and gps state

            while (isActive) {
                val permissionsDenied = arePermissionsDenied()

                if (permissionsDenied != previousArePermissionsDeniedValue.get()) {
                    previousArePermissionsDeniedValue.set(permissionsDenied)
                    locationPermissionsListener.onLocationPermission(permissionsDenied)
                }

                val gpsLocationDisabled = isGpsLocationDisabled()

                if (gpsLocationDisabled != previousIsGpsDisabledValue.get()) {
                    previousIsGpsDisabledValue.set(gpsLocationDisabled)
                    locationPermissionsListener.onGpsLocationAvailability(gpsLocationDisabled)
                }

                ensureActive()
                // 1000 * 60 * 5 = 300000 ms, so a permission or provider change can reach the
                // listener up to five minutes late.
                delay(1000 * 60 * 5)
            }
        }

        //Executes Location fetching every 5 minutes with condition to make sure permission are granted
        // Location service is active
        scope.launch {
            // While access is allowed it fetches once and then waits five minutes; otherwise it
            // checks again every 2 seconds, so a fetch starts within about 2 seconds of a
            // permission being granted or a provider being turned on.
            while (isActive) {
                if (!arePermissionsDenied() && !isGpsLocationDisabled()) {
                    startLocationUpdates()
                    ensureActive()
                    delay(1000 * 60 * 5)
                } else {
                    delay(2000)
                }
            }
        }
    }


    /**
     * True only when neither coarse nor fine location is granted; holding either one counts as
     * allowed.
     */
    private fun arePermissionsDenied() =
        ActivityCompat.checkSelfPermission(
            application, Manifest.permission.ACCESS_COARSE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
            application, Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED

    /**
     * If the system service is missing, this returns false, which treats location as enabled. It
     * reports disabled only if both GPS and network are off, matching
     * checkOtherLocationSetting, where one provider is enough.
     */
    private fun isGpsLocationDisabled(): Boolean {
        val locationManager = ContextCompat.getSystemService(
            application,
            android.location.LocationManager::class.java
        ) ?: return false

        val gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)

        return !gpsEnabled && !networkEnabled
    }


    // Location getters


    private fun startLocationUpdates() {
        try {
            // firstMobileServiceAppeared decides which lambda runs: the first asks the fused
            // provider, the second the platform manager. Any throwable raised while starting a
            // request is logged, and the loop goes on to its next cycle.
            with(MobileServicesUtils) { application.firstMobileServiceAppeared({
                getGMSLocation()
            }, {
                getOtherLocation()
            }) }
        } catch (e: Throwable) {
            Timber.i("Location fetching error ${e}")
        }
    }

    private fun getGMSLocation() {
        // Asks for at most two high-accuracy fixes; the callback reports the first non-empty
        // result and then unregisters itself, so normally one location reaches the listener per
        // cycle.
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            numUpdates = 2
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
        // Removes the callback from the previous cycle if it never received a fix, so only one
        // callback held in gmsCallback stays registered.
        gmsCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        fusedLocationClient.requestLocationUpdates(
            locationRequest, object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    if (locationResult.locations.isNotEmpty()) {
                        // Only the first location of a batch is reported.
                        val firstLocation: Location = locationResult.locations[0]
                        val location = firstLocation.toWeldaRiaLocation()
                        locationUpdatesListener.onLocationUpdated(location)
                        fusedLocationClient.removeLocationUpdates(this)
                    }
                }

            }.also { gmsCallback = it }, Looper.getMainLooper()
        ).addOnFailureListener {
            // If the fused request cannot be started, the platform providers are tried instead.
            getOtherLocation()
            Timber.i(it.message)
        }
    }

    private fun getOtherLocation() {
        // Without the system service nothing is requested, and the listener gets no update this
        // cycle.
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager? ?: return

        networkListener?.let { locationManager.removeUpdates(it) }
        gpsListener?.let { locationManager.removeUpdates(it) }

        // Network and GPS are requested independently with no minimum time or distance. Each
        // listener reports its first fix and then unregisters, so when both providers are on, the
        // listener can receive two locations in one cycle.
        if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0F, object : LocationListener {

                override fun onLocationChanged(location: Location) { // we can notify the user with location
                    locationUpdatesListener.onLocationUpdated(location.toWeldaRiaLocation())
                    locationManager.removeUpdates(this)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                }

                override fun onProviderEnabled(provider: String) {
                }

                override fun onProviderDisabled(provider: String) {
                }
            }.also { networkListener = it })
        }

        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0F, object : LocationListener {

                override fun onLocationChanged(location: Location) { // we can notify the user with location
                    locationUpdatesListener.onLocationUpdated(location.toWeldaRiaLocation())
                    locationManager.removeUpdates(this)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                }

                override fun onProviderEnabled(provider: String) {
                }

                override fun onProviderDisabled(provider: String) {
                }
            }.also { gpsListener = it })
        }
    }


    // LocationSettings



    fun checkLocationSettings(
        activity: Activity, locationSettingsListener: LocationSettingsListener
    ) {

        try {
            // Only GMS and Other are handled; any other value reports nothing. If
            // initializeLocationManager has not run, reading application throws; the throwable is
            // caught and logged, and the settings listener is never called.
            when (with(MobileServicesUtils) { application.getMobileService() }) {
                MobileServices.GMS -> {
                    checkGMSLocationSetting(activity, locationSettingsListener)
                }

                MobileServices.Other -> {
                    checkOtherLocationSetting(activity, locationSettingsListener)
                }

                else -> {}
            }
        } catch (e: Throwable) {
            Timber.d("checking locations settings failed ${e}")
        }
    }

    private fun checkGMSLocationSetting(
        activity: Activity, locationSettingsListener: LocationSettingsListener
    ) {
        // A 3-second interval and expiry at high accuracy. This request only describes the
        // settings to check; no location is delivered from it.
        val mLocationRequest =
            LocationRequest.create().setInterval(3000).setExpirationDuration(3000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Create LocationSettingsRequest object using location request
        val builder =
            LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)

        val settingsClient = LocationServices.getSettingsClient(activity)
        // setAlwaysShow(true) marks location as required to continue, which affects how any
        // resolution dialog is presented.
        val task: Task<LocationSettingsResponse> =
            settingsClient.checkLocationSettings(builder.setAlwaysShow(true).build())


        fun onSuccess(
            locationSettingsListener: LocationSettingsListener,
            task: Task<LocationSettingsResponse>
        ) {
            // getResult rethrows a failed check as ApiException, which the catch below routes to
            // onError; reaching the next line means the requested settings are satisfied.
            task.getResult(ApiException::class.java)
            locationSettingsListener.onLocationSettingsSuccess()
        }

        fun onError(locationSettingsListener: LocationSettingsListener, exception: Exception) {

            Timber.d("error message:" + exception)
            if (exception is ApiException) {
                try {

                    // The cast succeeds only for a resolvable error, which is wrapped and passed
                    // on as ResultResolutionRequired; any other ApiException makes the cast throw,
                    // and the catch reports ResultSettingsChangeUnavailable instead.
                    val resolvable = ResolvableApiException(
                        exception as com.google.android.gms.common.api.ResolvableApiException
                    )

                    locationSettingsListener.onLocationSettingsFailure(
                        LocationSettingsStatusFailure.ResultResolutionRequired(
                            resolvable
                        )
                    )

                } catch (e: Throwable) {
                    // not a resolvable exception
                    locationSettingsListener.onLocationSettingsFailure(
                        LocationSettingsStatusFailure.ResultSettingsChangeUnavailable
                    )

                }


            } else {
                locationSettingsListener.onLocationSettingsFailure(
                    LocationSettingsStatusFailure.ResultSettingsChangeUnavailable
                )

            }
        }

        // Runs once the settings check finishes, whether it succeeded or failed.
        task.addOnCompleteListener { task ->
            try {
                onSuccess(locationSettingsListener, task)
            } catch (exception: ApiException) {
                onError(locationSettingsListener, exception)
            }
        }
    }

    private fun checkOtherLocationSetting(
        activity: Activity, locationSettingsListener: LocationSettingsListener
    ) {
        // A missing service leaves both flags false, so that case is reported as resolution
        // required.
        val locationManager =
            activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager?

        val networkEnabled =
            locationManager?.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) == true
        val gpsEnabled =
            locationManager?.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) == true

        if (networkEnabled || gpsEnabled) {
            locationSettingsListener.onLocationSettingsSuccess()
            return
        }

        // The wrapped exception is a plain Exception with no message; the failure type is the same
        // one the GMS path uses for a resolvable error.
        val resolvable = ResolvableApiException(Exception())

        locationSettingsListener.onLocationSettingsFailure(
            LocationSettingsStatusFailure.ResultResolutionRequired(
                resolvable
            )
        )
    }
}
