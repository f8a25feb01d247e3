/*
 * Callback contract for getting a websocket connection, which reports either a
 * TerminalGetWebsocketConnectionDto or a typed failure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.TerminalGetWebsocketConnectionDto
import io.weldaria.terminalsdk.listeners.failures.GetWebsocketConnectionFailure

/**
 * Marked internal, so only code in the same module can implement or call it.
 */
internal interface GetWebsocketConnectionListener : WeldariaExceptionCallback {
    fun onGetWebsocketConnectionSuccess(response: TerminalGetWebsocketConnectionDto)
    fun onGetWebsocketConnectionFailure(error: GetWebsocketConnectionFailure)
}
