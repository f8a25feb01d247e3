/*
 * Callbacks for connecting a terminal: success delivers the connected Terminal, and failure
 * delivers a ConnectTerminalFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.listeners.failures.ConnectTerminalFailure

interface ConnectTerminalListener : WeldariaExceptionCallback {
    fun onConnectTerminalSuccess(terminal: Terminal)
    fun onConnectTerminalFailure(connectTerminalFailure: ConnectTerminalFailure)
}
