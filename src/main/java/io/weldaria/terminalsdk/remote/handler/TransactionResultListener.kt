/*
 * Adapts a GetIntentListener callback into a reply for one proxy job, the JobData given at
 * construction. On success only the intent's transactions list is encoded with the executor's
 * lenientJson, turned into a JSONArray and sent as "transactionReceipt" with the FINISHED status.
 * On failure the GENERAL status is sent with the error's toString as the message. Either path then
 * tells the executor's remoteListener, if set, whether the job succeeded.
 */
package io.weldaria.terminalsdk.remote.handler

import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import io.weldaria.terminalsdk.remote.protocol.GetTransactionByIdStatus
import io.weldaria.terminalsdk.remote.protocol.ProxyJobCommand
import io.weldaria.terminalsdk.remote.protocol.models.JobData

import kotlinx.serialization.encodeToString

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * Listener for remote transaction results.
 */
internal class TransactionResultListener(
    private val commandExecutor: RemoteCommandExecutor,
    private val jobData: JobData
) : GetIntentListener {

    override fun onGetIntentSuccess(
        intent: IntentDetails
    ) {
        // Serialize transactions list to JSONArray
        val transactionReceipt = try {
            // The explicit List<TransactionResponse> type argument selects the list serializer for
            // the encoding.
            val transactionsJson = commandExecutor.lenientJson.encodeToString<List<TransactionResponse>>(
                intent.transactions
            )
            JSONArray(transactionsJson)
        } catch (e: Exception) {
            Timber.e(e, "Failed to serialize transactions")
            // A serialization failure becomes an empty array, so the reply still reports FINISHED
            // with "transactionReceipt": [].
            JSONArray()
        }

        val responseData = JSONObject().apply {
            put("status", GetTransactionByIdStatus.FINISHED.code)
            put("message", "Transaction retrieved successfully")
            put("transactionReceipt", transactionReceipt)
        }
        commandExecutor.sendResponse(jobData, ProxyJobCommand.GET_TRANSACTION, responseData)
        
        commandExecutor.remoteListener?.onRemoteJobCompleted(
            ProxyJobCommand.GET_TRANSACTION, jobData.jobId, true
        )
    }

    override fun onGetIntentFailure(
        error: GetIntentFailure
    ) {
        // The failure reply omits "transactionReceipt".
        val responseData = JSONObject().apply {
            put("status", GetTransactionByIdStatus.GENERAL.code)
            put("message", error.toString())
        }
        commandExecutor.sendResponse(jobData, ProxyJobCommand.GET_TRANSACTION, responseData)
        
        commandExecutor.remoteListener?.onRemoteJobCompleted(
            ProxyJobCommand.GET_TRANSACTION, jobData.jobId, false
        )
    }
}
