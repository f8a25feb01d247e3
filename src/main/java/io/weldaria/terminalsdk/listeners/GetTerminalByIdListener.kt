/*
 * Callbacks for looking up one terminal by id: success delivers its TerminalConnection, and
 * failure delivers a GetTerminalByIdFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.TerminalConnection
import io.weldaria.terminalsdk.listeners.failures.GetTerminalByIdFailure

interface GetTerminalByIdListener : WeldariaExceptionCallback {
    fun onGetTerminalSuccess(terminalConnection: TerminalConnection)
    fun onGetTerminalFailure(getTerminalByIdFailure: GetTerminalByIdFailure)
}
