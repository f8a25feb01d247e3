package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetWebsocketConnectionListener
import io.weldaria.terminalsdk.listeners.failures.GetWebsocketConnectionFailure

internal class TerminalModeWebsocketFailureHandler(
    private val listener: GetWebsocketConnectionListener,
) : (String) -> Unit {

    /**
     * Only the failure callback is called here. No WeldariaException is reported for websocket
     * failures.
     */
    override fun invoke(msg: String) {
        listener.onGetWebsocketConnectionFailure(
            GetWebsocketConnectionFailure.GeneralFailure(msg)
        )
    }
}
