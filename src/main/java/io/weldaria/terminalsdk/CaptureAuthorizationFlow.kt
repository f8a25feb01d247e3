/*
 * Adds a capture step to Terminal: it packs the amount and the two given ids into a
 * CaptureAuthorization and passes it, with the listener, to the capture use case.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.CaptureAuthorization
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import java.util.UUID

internal suspend fun Terminal.captureAuthorizationFlow(
    amount: Double,
    authorizationUuid: String,
    uuid: String,
    captureAuthorizationListener: CaptureAuthorizationListener
) {
    // Each call makes a new random UUID, and a missing stored location becomes Location(0.0, 0.0).
    val authorization = CaptureAuthorization(
        amount, authorizationUuid, uuid, UUID.randomUUID().toString(),
        location = terminalSharedPreferences.getLocation() ?: Location(0.0, 0.0)
    )
    val cauc = provideCaptureAuthorizationUseCase()
    cauc.invoke(authorization, captureAuthorizationListener)
}
