/*
 * Callbacks for reconciling: success delivers a ReconciliationReceiptsResponse, and failure
 * delivers a ReconcileFailure describing what went wrong.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.listeners.failures.ReconcileFailure

interface ReconcileListener : WeldariaExceptionCallback {
    fun onReconcileCompleted(reconciliationReceiptsResponse: ReconciliationReceiptsResponse)
    fun onReconcileFailure(reconcileFailure: ReconcileFailure)
}
