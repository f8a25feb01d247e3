/*
 * Callbacks for fetching the list of reconciliations: success delivers a
 * ReconciliationListResponse, and failure delivers a GetReconciliationListFailure with the error.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.ReconciliationListResponse
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationListFailure

interface GetReconciliationListListener : WeldariaExceptionCallback {
    fun onGetReconciliationListSuccess(reconciliationListResponse: ReconciliationListResponse)
    fun onGetReconciliationListFailure(error: GetReconciliationListFailure)
}
