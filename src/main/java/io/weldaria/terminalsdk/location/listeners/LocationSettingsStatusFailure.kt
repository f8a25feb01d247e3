/*
 * Sealed set of two location settings failures: one carries a resolvable exception, the other is a
 * data-free singleton.
 */
package io.weldaria.terminalsdk.location.listeners

import io.weldaria.terminalsdk.location.ResolvableApiException

sealed class LocationSettingsStatusFailure {

    data class ResultResolutionRequired(
        val resolvable: ResolvableApiException
    ) : LocationSettingsStatusFailure()

    object ResultSettingsChangeUnavailable : LocationSettingsStatusFailure()
}
