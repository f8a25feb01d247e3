package io.weldaria.terminalsdk.location.listeners

import io.weldaria.terminalsdk.data.dto.Location

/**
 * Receives each location the SDK fetches.
 */
interface LocationUpdatesListener {
    fun onLocationUpdated(location: Location)
}
