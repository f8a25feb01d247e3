/*
 * Callbacks for the pending total: success delivers the total as a String, not a number.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.PendingTotalFailure

interface PendingTotalListener : WeldariaExceptionCallback {
    fun onPendingTotalSuccess(pendingTotal : String)
    fun onPendingTotalFailure(pendingTotalFailure: PendingTotalFailure)
}
