/*
 * Passes the id of a successful increment's last transaction to the terminal's success tracking.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.IncrementResponse

internal class IncrementResponseAction(
    private val terminal: Terminal
) : (IncrementResponse) -> Unit {
    override fun invoke(incrementResponse: IncrementResponse) {
        // The id passed is null when lastTransaction is absent.
        terminal.trackIncrementSuccess(incrementResponse.lastTransaction?.id)
    }
}
