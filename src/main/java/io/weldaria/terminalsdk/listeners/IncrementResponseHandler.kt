/*
 * Ignores each IncrementResponse passed in; calling it leaves no state changed.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IncrementResponse

// No-op callback.
internal object IncrementResponseHandler : (IncrementResponse) -> Unit {

    override fun invoke(response: IncrementResponse) {

    }
}
