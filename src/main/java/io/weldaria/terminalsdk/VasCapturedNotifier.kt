/*
 * Adapts a ReadCardListener into a no-argument function that delivers the captured Vas given at
 * construction.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class VasCapturedNotifier(
    private val listener: ReadCardListener,
    private val vas: Vas,
) : () -> Unit {
    override fun invoke() {
        listener.onVasCaptured(vas)
    }
}
