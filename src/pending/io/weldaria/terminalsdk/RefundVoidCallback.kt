/*
 * Function-typed callback that passes a void-authorization response's last transaction id,
 * possibly null, to terminal.check.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.VoidAuthorizationResponse

private class RefundVoidCallback(
    private val terminal: Terminal
) : (VoidAuthorizationResponse) -> Unit {

    override fun invoke(voidResponse: VoidAuthorizationResponse) {
        val id = voidResponse.lastTransaction?.id

        terminal.check(id)
    }
}
