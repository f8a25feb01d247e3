/*
 * Starts a refund void by running the void use case with the given reference, location and
 * optional authorization number, routing its outcome through a forwarding listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.forwardingListener

internal suspend fun Terminal.refundVoidRequest(listener: VoidListener, rrn : String, location : Location, authorizationNumber: Long?) {
    // The forwarding listener wraps the caller's listener and passes a RefundVoidResultHandler for
    // this terminal as onComplete.
    val forwarding = listener.forwardingListener(onComplete = RefundVoidResultHandler(this))
    provideVoidUseCase().invoke(rrn, location, forwarding, authorizationNumber)
}
