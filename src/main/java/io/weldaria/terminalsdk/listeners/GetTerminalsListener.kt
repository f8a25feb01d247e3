/*
 * Callbacks for listing terminals: success delivers a list of TerminalConnection, which may be
 * empty, and failure delivers a GetTerminalsFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.TerminalConnection
import io.weldaria.terminalsdk.listeners.failures.GetTerminalsFailure

interface GetTerminalsListener : WeldariaExceptionCallback {
    fun onGetTerminalsSuccess(terminalsConnection: List<TerminalConnection>)
    fun onGetTerminalsFailure(getTerminalsFailure: GetTerminalsFailure)
}
