/*
 * Callbacks for fetching a single reconciliation: success delivers a ReconciliationResponse, and
 * failure delivers a GetReconciliationFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationFailure

interface GetReconciliationListener : WeldariaExceptionCallback {
    fun onGetReconciliationSuccess(reconciliationResponse: ReconciliationResponse)
    fun onGetReconciliationFailure(error: GetReconciliationFailure)
}
