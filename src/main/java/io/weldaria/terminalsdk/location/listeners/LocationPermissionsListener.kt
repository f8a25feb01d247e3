package io.weldaria.terminalsdk.location.listeners

/**
 * Told when the location permission or the device's location providers change state.
 */
interface LocationPermissionsListener {
    fun onLocationPermission(permissionsDenied: Boolean)
    fun onGpsLocationAvailability(gpsLocationDisabled: Boolean)
}
