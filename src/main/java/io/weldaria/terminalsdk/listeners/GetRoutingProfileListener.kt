package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.RoutingProfile
import io.weldaria.terminalsdk.listeners.failures.GetRoutingProfileFailure

/**
 * Reports the routing profile: RoutingProfile on success, GetRoutingProfileFailure otherwise.
 */
interface GetRoutingProfileListener : WeldariaExceptionCallback {
    fun onGetRoutingProfileSuccess(routingProfile: RoutingProfile)
    fun onGetRoutingProfileFailure(getRoutingProfileFailure: GetRoutingProfileFailure)
}
