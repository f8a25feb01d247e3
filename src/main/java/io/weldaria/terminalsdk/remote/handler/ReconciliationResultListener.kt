/*
 * Adapts a GetReconciliationListener callback into a reply for one proxy job, the JobData given at
 * construction. On success the response is encoded with the executor's lenientJson, converted to a
 * JSONObject and sent with the BALANCED status. On failure the error's toString becomes the
 * message and the status is GENERAL_FAILURE. Both paths then report completion, with a success
 * flag, to the executor's remoteListener if it is set.
 */
package io.weldaria.terminalsdk.remote.handler

import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.listeners.GetReconciliationListener
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationFailure
import io.weldaria.terminalsdk.remote.protocol.GetReconciliationByIdStatus
import io.weldaria.terminalsdk.remote.protocol.ProxyJobCommand
import io.weldaria.terminalsdk.remote.protocol.models.JobData

import kotlinx.serialization.encodeToString

import org.json.JSONObject

import timber.log.Timber

/**
 * Listener for remote reconciliation results.
 */
internal class ReconciliationResultListener(
    private val commandExecutor: RemoteCommandExecutor,
    private val jobData: JobData
) : GetReconciliationListener {

    override fun onGetReconciliationSuccess(
        reconciliationResponse: ReconciliationResponse
    ) {
        // Serialize ReconciliationResponse to JSONObject
        val reconcileReceipt = try {
            val json = commandExecutor.lenientJson.encodeToString<ReconciliationResponse>(
                reconciliationResponse
            )
            // If encoding or parsing fails, the receipt becomes null and the reply still goes out
            // with the BALANCED status.
            JSONObject(json)
        } catch (e: Exception) {
            Timber.e(e, "Failed to serialize reconciliation response")
            null
        }

        val responseData = JSONObject().apply {
            put("status", GetReconciliationByIdStatus.BALANCED.code)
            put("message", "Reconciliation retrieved successfully")
            // org.json removes a key when it is put with null, so JSONObject.NULL keeps
            // "reconcileReceipt" present as an explicit JSON null.
            put("reconcileReceipt", reconcileReceipt ?: JSONObject.NULL)
        }
        commandExecutor.sendResponse(jobData, ProxyJobCommand.GET_RECONCILIATION, responseData)
        
        commandExecutor.remoteListener?.onRemoteJobCompleted(
            ProxyJobCommand.GET_RECONCILIATION, jobData.jobId, true
        )
    }

    override fun onGetReconciliationFailure(
        error: GetReconciliationFailure
    ) {
        // The failure reply has no "reconcileReceipt" key at all.
        val responseData = JSONObject().apply {
            put("status", GetReconciliationByIdStatus.GENERAL_FAILURE.code)
            put("message", error.toString())
        }
        commandExecutor.sendResponse(jobData, ProxyJobCommand.GET_RECONCILIATION, responseData)
        
        commandExecutor.remoteListener?.onRemoteJobCompleted(
            ProxyJobCommand.GET_RECONCILIATION, jobData.jobId, false
        )
    }
}
