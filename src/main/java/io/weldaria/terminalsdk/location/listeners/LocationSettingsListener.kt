package io.weldaria.terminalsdk.location.listeners

/**
 * Result of a location settings check: success when location is on, otherwise a
 * [LocationSettingsStatusFailure].
 */
interface LocationSettingsListener {
    fun onLocationSettingsSuccess()
    fun onLocationSettingsFailure(locationSettingsStatusFailure: LocationSettingsStatusFailure)
}
