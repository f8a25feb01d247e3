/*
 * Discards each ReverseResponse it gets; invoke does nothing and returns Unit.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.ReverseResponse

// No-op callback.
internal object ReverseResponseHandler : (ReverseResponse) -> Unit {

    override fun invoke(response: ReverseResponse) {
    }
}
