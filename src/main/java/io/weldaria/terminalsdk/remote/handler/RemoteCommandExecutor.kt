/*
 * Turns jobs received over the proxy WebSocket into calls on the local Terminal SDK and answers
 * each job with one JSON response built by the serializer and sent through the WebSocket client.
 * handleJob checks that the session is active, resolves the command, and routes to one handler per
 * command. Each handler validates its payload, rejects request options this runtime does not
 * support, calls the SDK with a listener, and maps the listener outcome to a status code.
 * Purchases and refunds share an IdempotencyManager: the jobId is recorded against a new intent id
 * before the SDK call, so a replayed jobId is answered from the stored intent instead of running
 * again. The optional RemoteCommandListener is told when a job starts and when it completes, and
 * whether it succeeded.
 */
package io.weldaria.terminalsdk.remote.handler

import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.data.dto.IntentsListResponse
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationListResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.GetReconciliationListListener
import io.weldaria.terminalsdk.listeners.GetReconciliationListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.ReverseTransactionListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import io.weldaria.terminalsdk.listeners.failures.GetIntentsListFailure
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationFailure
import io.weldaria.terminalsdk.listeners.failures.GetReconciliationListFailure
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.listeners.failures.ReconcileFailure
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.remote.connection.ProxyWebSocketClient
import io.weldaria.terminalsdk.remote.idempotency.IdempotencyManager
import io.weldaria.terminalsdk.remote.manager.RemoteCommandListener
import io.weldaria.terminalsdk.remote.protocol.CancelStatus
import io.weldaria.terminalsdk.remote.protocol.GetReconciliationByIdStatus
import io.weldaria.terminalsdk.remote.protocol.GetReconciliationsListStatus
import io.weldaria.terminalsdk.remote.protocol.GetTransactionByIdStatus
import io.weldaria.terminalsdk.remote.protocol.GetTransactionListStatus
import io.weldaria.terminalsdk.remote.protocol.LogoutStatus
import io.weldaria.terminalsdk.remote.protocol.ProxyJobCommand
import io.weldaria.terminalsdk.remote.protocol.PurchaseStatus
import io.weldaria.terminalsdk.remote.protocol.ReconcileStatus
import io.weldaria.terminalsdk.remote.protocol.ReverseStatus
import io.weldaria.terminalsdk.remote.protocol.models.GetReconciliationRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.GetReconciliationsListRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.GetTransactionRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.GetTransactionsListRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.JobData
import io.weldaria.terminalsdk.remote.protocol.models.PurchaseRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.ReconcileRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.RefundRequestPayload
import io.weldaria.terminalsdk.remote.protocol.models.ReversalRequestPayload
import io.weldaria.terminalsdk.remote.serialization.ProxyMessageSerializer
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.util.UUID

/**
 * Translates incoming [ProxyJobCommand]s into local [Terminal] SDK calls,
 * captures the result, and sends a response back through the WebSocket.
 */
class RemoteCommandExecutor internal constructor(
    private val terminal: Terminal,
    private val wsClient: ProxyWebSocketClient,
    private val serializer: ProxyMessageSerializer,
    internal val remoteListener: RemoteCommandListener?,
    private val idempotencyManager: IdempotencyManager? = null,
    private val isSessionActive: () -> Boolean = { true },
) {

    // Used in this file only to encode SDK result objects to strings, which are then parsed again
    // into org.json JSONObjects for the response. It is internal, so other code in the module can
    // use it too.
    internal val lenientJson = Json { ignoreUnknownKeys = true; isLenient = true }

    // ─── Entry point ─────────────────────────────────────────────────────────

    /**
     * Dispatch a [JobData] to the correct handler.
     *
     * Jobs are dropped when the remote session is no longer active.
     */
    fun handleJob(jobData: JobData) {
        // Runs before the payload is parsed, so a job that arrives after the session ends gets no
        // response and no listener callback.
        if (!isSessionActive()) {
            Timber.w("Dropping job ${jobData.jobId}: remote session is no longer active")
            return
        }

        val payload = jobData.payload
        // A null result means the payload named no known command. With no command, no status code
        // can be chosen, so only the listener hears about it.
        val command = serializer.getCommandFromPayload(payload)

        if (command == null) {
            Timber.w("Dropping job ${jobData.jobId}: unrecognized command in payload")
            // This is the one failure path that reports through onError and not through
            // onRemoteJobCompleted, and no response is sent to the proxy.
            remoteListener?.onError(
                IllegalArgumentException("Unrecognized remote command for job ${jobData.jobId}")
            )
            return
        }

        // Fires before the idempotency check, so a replayed purchase or refund is still reported
        // as started and then completed.
        remoteListener?.onRemoteJobStarted(command, jobData.jobId)

        // Idempotency check: for purchase/refund, check if we already executed this jobId
        if (command == ProxyJobCommand.PURCHASE || command == ProxyJobCommand.REFUND) {
            // Only purchases and refunds are deduplicated. If there is no manager, or no record
            // for this jobId, the job runs normally.
            val existingIntentId = idempotencyManager?.getIntentIdByJobId(jobData.jobId)
            if (existingIntentId != null) {
                // Ends the job here. The stored intent is looked up through the SDK and its
                // outcome is sent again, so a retried jobId never starts a second charge or
                // refund.
                sendCachedResult(jobData, command, existingIntentId)
                return
            }
        }

        when (command) {
            ProxyJobCommand.PURCHASE -> handlePurchase(jobData, payload)
            ProxyJobCommand.REFUND -> handleRefund(jobData, payload)
            ProxyJobCommand.RECONCILE -> handleReconcile(jobData, payload)
            ProxyJobCommand.REVERSAL -> handleReversal(jobData, payload)
            ProxyJobCommand.GET_TRANSACTIONS_LIST -> handleGetTransactionsList(jobData, payload)
            ProxyJobCommand.GET_TRANSACTION -> handleGetTransaction(jobData, payload)
            ProxyJobCommand.GET_RECONCILIATIONS_LIST -> handleGetReconciliationsList(jobData, payload)
            ProxyJobCommand.GET_RECONCILIATION -> handleGetReconciliation(jobData, payload)
            ProxyJobCommand.CANCEL -> handleCancel(jobData)
            ProxyJobCommand.TERMINAL_INFO -> handleTerminalInfo(jobData)
            ProxyJobCommand.LOGOUT -> handleLogout(jobData)
        }
    }

    // ─── Idempotency ───────────────────────────────────────────────────────

    /**
     * Answers a purchase/refund job that was already executed with the result
     * of the recorded intent instead of executing it again.
     */
    private fun sendCachedResult(jobData: JobData, command: ProxyJobCommand, intentId: String) {
        // The answer arrives asynchronously through the listener. Success and failure each send
        // exactly one response for the job.
        terminal.getIntent(intentId, object : GetIntentListener {
            override fun onGetIntentSuccess(intentDetails: IntentDetails) {
                val cachedReceipt = intentDetails.lastReceipt
                val receiptJson = receiptToJson(cachedReceipt)

                // A missing lastTransaction counts as not approved. The cached reply then reports
                // DECLINED, as a fresh completion would.
                val approved = intentDetails.lastTransaction?.status == TransactionResponse.Status.APPROVED
                val response = JSONObject().apply {
                    // PurchaseStatus codes are used for both purchase and refund replays, which
                    // matches what the live refund path sends.
                    put("status", if (approved) PurchaseStatus.APPROVED.code else PurchaseStatus.DECLINED.code)
                    put("message", "Idempotent hit - returning cached result")
                    // false marks this as a replay. The live completion handlers send true for the
                    // same field, so the caller can tell the two apart.
                    put("isNewTransaction", false)
                    put("transactionReceipts", JSONArray().put(receiptJson))
                }
                sendResponse(jobData, command, response)
                remoteListener?.onRemoteJobCompleted(command, jobData.jobId, approved)
            }

            override fun onGetIntentFailure(getIntentFailure: GetIntentFailure) {
                // sendErrorResponse picks the GENERAL code for the command and reports the job to
                // the listener as failed.
                sendErrorResponse(
                    jobData,
                    command,
                    "Job ${jobData.jobId} already executed as intent $intentId, but its result could not be retrieved: $getIntentFailure"
                )
            }
        })
    }

    // ─── Financial Operations ───────────────────────────────────────────────

    private fun handlePurchase(jobData: JobData, json: JSONObject) {
        // The three enable flags are negated because this runtime only supports them switched on.
        // A request that turns one off becomes an unsupported option below.
        val payload = PurchaseRequestPayload.fromJson(json)
        val receiptUiDisabled = !payload.enableReceiptUi
        val uiDismissDisabled = !payload.enableUiDismiss
        val reversalDisabled = !payload.enableReversal

        // Zero and negative amounts are refused before anything is persisted or started.
        if (payload.amount <= 0) {
            sendErrorResponse(jobData, ProxyJobCommand.PURCHASE, "Invalid purchase amount")
            return
        }

        // Reject any options this runtime cannot actually honour.
        if (rejectUnsupportedOptions(
            jobData, ProxyJobCommand.PURCHASE,
            mapOf(
                "enableReceiptUi" to receiptUiDisabled,
                "enableUiDismiss" to uiDismissDisabled,
                "enableReversal" to reversalDisabled,
                "finishTimeOut" to (payload.finishTimeOut != null),
            )
        )) return

        // The intent id is chosen locally, not by the SDK, so it can be stored against the jobId
        // before the charge starts. Each job, including a retry that missed the idempotency check,
        // gets a fresh random id.
        val intentId = UUID.randomUUID().toString()
        // Persist before starting. If storage fails, don't start a charge that
        // cannot be deduplicated later.
        if (!saveIdempotencyMapping(jobData, ProxyJobCommand.PURCHASE, intentId, null)) return
        // The session can end while the mapping is being saved. In that case the purchase is not
        // started and nothing is sent, although the jobId stays recorded against the unused intent
        // id.
        if (!isSessionActive()) {
            Timber.w("Not starting purchase for job ${jobData.jobId}: remote session is no longer active")
            return
        }

        terminal.purchase(
            amount = payload.amount,
            intentId = intentId,
            customerReferenceNumber = payload.customerReferenceNumber,
            readCardListener = noOpReadCardListener(),
            sendTransactionListener = object : SendTransactionListener {
                // Called once the SDK has a final transaction result, whether approved or not. A
                // declined card still arrives here, not in onSendTransactionFailure.
                override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
                    // Save idempotency mapping on completion
                    val intentId = transactionResponse.details.intentId
                    val transactionUuid = transactionResponse.lastTransaction?.id
                    // Saves the mapping again, now with the transaction id that the pre-start save
                    // could not know. A null id is stored as null. The result of this save is not
                    // checked.
                    idempotencyManager?.saveMapping(jobData.jobId, intentId, transactionUuid)

                    val cachedReceipt = transactionResponse.lastReceipt

                    val receiptJson = receiptToJson(cachedReceipt)
                    // approved is true only for APPROVED. Any other status, or a missing
                    // lastTransaction, gives DECLINED, for example a card decline that still
                    // completed.
                    val approved = transactionResponse.lastTransaction?.status ==
                        TransactionResponse.Status.APPROVED
                    val response = JSONObject().apply {
                        put("status", if (approved) PurchaseStatus.APPROVED.code else PurchaseStatus.DECLINED.code)
                        put("message", "Purchase completed successfully")
                        put("isNewTransaction", true)
                        put("transactionReceipts", JSONArray().put(receiptJson))
                    }
                    sendResponse(jobData, ProxyJobCommand.PURCHASE, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.PURCHASE, jobData.jobId, approved)
                }

                override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) {
                    val response = JSONObject().apply {
                        put("status", PurchaseStatus.REJECTED.code)
                        put("message", sendTransactionFailure.toString())
                        // A single null element keeps transactionReceipts an array of the same
                        // shape as on success.
                        put("transactionReceipts", JSONArray().put(JSONObject.NULL))
                    }
                    sendResponse(jobData, ProxyJobCommand.PURCHASE, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.PURCHASE, jobData.jobId, false)
                }

                override fun onWeldariaException(weldaRiaException: WeldariaException) {
                    Timber.e("Purchase WeldariaException: ${weldaRiaException.message}")
                }
            }
        )
    }

    private fun handleRefund(jobData: JobData, json: JSONObject) {
        val payload = RefundRequestPayload.fromJson(json)
        val receiptUiDisabled = !payload.enableReceiptUi
        val uiDismissDisabled = !payload.enableUiDismiss
        val reversalDisabled = !payload.enableReversal

        // isBlank also rejects a UUID that is only whitespace. Nothing is persisted or started for
        // such a request.
        if (payload.transactionUUID.isBlank()) {
            sendErrorResponse(jobData, ProxyJobCommand.REFUND, "Missing transactionUUID for refund")
            return
        }

        // Reject any options this runtime cannot actually honour.
        if (rejectUnsupportedOptions(
            jobData, ProxyJobCommand.REFUND,
            mapOf(
                "enableReceiptUi" to receiptUiDisabled,
                "enableUiDismiss" to uiDismissDisabled,
                "enableReversal" to reversalDisabled,
                "enableEditableRefundAmountUi" to payload.enableEditableRefundAmountUi,
                "finishTimeOut" to (payload.finishTimeOut != 0L),
                "adminPin" to (payload.adminPin != null),
            )
        )) return

        // Resolve the payload transactionUUID to a local intentId via IdempotencyManager
        val resolvedIntentId = idempotencyManager
            ?.getIntentIdByTransactionUuid(payload.transactionUUID)

        // As with purchases, the new intent id is recorded before starting, here together with the
        // UUID of the transaction being refunded.
        val intentId = UUID.randomUUID().toString()
        // Persist before starting. If storage fails, don't start a charge that
        // cannot be deduplicated later.
        if (!saveIdempotencyMapping(jobData, ProxyJobCommand.REFUND, intentId, payload.transactionUUID)) return
        // Same late session check as for purchases. A refund that is not started leaves its
        // mapping stored and sends no response.
        if (!isSessionActive()) {
            Timber.w("Not starting refund for job ${jobData.jobId}: remote session is no longer active")
            return
        }

        // transactionId prefers the resolved local intent id and falls back to the UUID exactly as
        // received. Tap-to-pay is left null, meaning not specified.
        terminal.refund(
            amount = payload.amount,
            customerReferenceNumber = payload.customerReferenceNumber,
            transactionId = resolvedIntentId ?: payload.transactionUUID,
            intentId = intentId,
            enableExternalTapToPay = null,
            readCardListener = noOpReadCardListener(),
            refundListener = object : RefundTransactionListener {
                override fun onRefundTransactionCompleted(refundResponse: RefundResponse) {
                    // Overwrites the pre-start record with the intent id the SDK reports, still
                    // keyed by this jobId and linked to the refunded transaction's UUID.
                    idempotencyManager?.saveMapping(
                        jobData.jobId,
                        refundResponse.details.intentId,
                        payload.transactionUUID
                    )
                    val cachedReceipt = refundResponse.lastReceipt
                    val receiptJson = receiptToJson(cachedReceipt)
                    // Same approval rule as for purchases. Any status other than APPROVED, or no
                    // transaction, is reported as DECLINED.
                    val approved = refundResponse.lastTransaction?.status ==
                        TransactionResponse.Status.APPROVED
                    val response = JSONObject().apply {
                        put("status", if (approved) PurchaseStatus.APPROVED.code else PurchaseStatus.DECLINED.code)
                        put("message", "Refund completed successfully")
                        put("isNewTransaction", true)
                        put("transactionReceipts", JSONArray().put(receiptJson))
                    }
                    sendResponse(jobData, ProxyJobCommand.REFUND, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.REFUND, jobData.jobId, approved)
                }

                override fun onRefundTransactionFailure(refundTransactionFailure: RefundTransactionFailure) {
                    val response = JSONObject().apply {
                        put("status", PurchaseStatus.REJECTED.code)
                        put("message", refundTransactionFailure.toString())
                        put("transactionReceipts", JSONArray().put(JSONObject.NULL))
                    }
                    sendResponse(jobData, ProxyJobCommand.REFUND, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.REFUND, jobData.jobId, false)
                }

                override fun onWeldariaException(weldaRiaException: WeldariaException) {
                    Timber.e("Refund WeldariaException: ${weldaRiaException.message}")
                }
            }
        )
    }

    // Reconciliation has no idempotency record and no late session check. It starts as soon as its
    // options pass.
    private fun handleReconcile(jobData: JobData, json: JSONObject) {
        val payload = ReconcileRequestPayload.fromJson(json)
        val receiptUiDisabled = !payload.enableReceiptUi
        val uiDismissDisabled = !payload.enableUiDismiss

        // Reject any options this runtime cannot actually honour.
        if (rejectUnsupportedOptions(
            jobData, ProxyJobCommand.RECONCILE,
            mapOf(
                "enableReceiptUi" to receiptUiDisabled,
                "enableUiDismiss" to uiDismissDisabled,
                "finishTimeOut" to (payload.finishTimeOut != 0L),
                "adminPin" to (payload.adminPin != null),
            )
        )) return

        terminal.reconcile(object : ReconcileListener {
            override fun onReconcileCompleted(reconciliationReceiptsResponse: ReconciliationReceiptsResponse) {
                val receipt = reconciliationReceiptsResponse.receipt
                // The typed receipt is encoded with kotlinx serialization and parsed into a
                // JSONObject. If encoding fails, the receipt is sent as null and the status stays
                // BALANCED.
                val receiptJson: Any = if (receipt != null) {
                    try {
                        JSONObject(lenientJson.encodeToString(receipt))
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to serialize reconciliation receipt")
                        JSONObject.NULL
                    }
                } else {
                    JSONObject.NULL
                }
                val response = JSONObject().apply {
                    // Every completed reconcile is reported as BALANCED. The receipt content is
                    // not inspected.
                    put("status", ReconcileStatus.BALANCED.code)
                    put("message", "Reconciliation completed successfully")
                    put("reconcileReceipt", receiptJson)
                }
                sendResponse(jobData, ProxyJobCommand.RECONCILE, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.RECONCILE, jobData.jobId, true)
            }

            override fun onReconcileFailure(reconcileFailure: ReconcileFailure) {
                val response = JSONObject().apply {
                    put("status", ReconcileStatus.GENERAL.code)
                    put("message", reconcileFailure.toString())
                }
                sendResponse(jobData, ProxyJobCommand.RECONCILE, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.RECONCILE, jobData.jobId, false)
            }
        })
    }

    private fun handleReversal(jobData: JobData, json: JSONObject) {
        val payload = ReversalRequestPayload.fromJson(json)
        val receiptUiDisabled = !payload.enableReceiptUi
        val uiDismissDisabled = !payload.enableUiDismiss

        // A blank UUID is refused before options are checked, so its message names the missing
        // field and not the options.
        if (payload.transactionUUID.isBlank()) {
            sendErrorResponse(jobData, ProxyJobCommand.REVERSAL, "Missing transactionUUID for reversal")
            return
        }

        // Reject any options this runtime cannot actually honour.
        if (rejectUnsupportedOptions(
            jobData, ProxyJobCommand.REVERSAL,
            mapOf(
                "enableReceiptUi" to receiptUiDisabled,
                "enableUiDismiss" to uiDismissDisabled,
                "finishTimeOut" to (payload.finishTimeOut != 0L),
            )
        )) return

        // Resolve transactionUUID to intentId via IdempotencyManager
        val resolvedIntentId = idempotencyManager
            ?.getIntentIdByTransactionUuid(payload.transactionUUID) ?: payload.transactionUUID

        // Reversals are not recorded with the idempotency manager. A replayed reversal job is
        // executed again.
        terminal.reverseTransaction(resolvedIntentId, object : ReverseTransactionListener {
            override fun onReverseTransactionCompleted(transactionResponse: ReverseResponse) {
                val cachedReceipt = transactionResponse.lastReceipt

                val receiptJson = receiptToJson(cachedReceipt)
                val approved = transactionResponse.lastTransaction?.status ==
                    TransactionResponse.Status.APPROVED
                val response = JSONObject().apply {
                    // Approval maps to FINISHED and anything else to REJECTED. The completion
                    // message is the same in both cases.
                    put("status", if (approved) ReverseStatus.FINISHED.code else ReverseStatus.REJECTED.code)
                    put("message", "Reversal completed successfully")
                    put("transactionReceipts", JSONArray().put(receiptJson))
                }
                sendResponse(jobData, ProxyJobCommand.REVERSAL, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.REVERSAL, jobData.jobId, approved)
            }

            override fun onReverseTransactionFailure(reverseTransactionFailure: ReverseTransactionFailure) {
                val response = JSONObject().apply {
                    put("status", ReverseStatus.GENERAL.code)
                    put("message", reverseTransactionFailure.toString())
                    put("transactionReceipts", JSONArray().put(JSONObject.NULL))
                }
                sendResponse(jobData, ProxyJobCommand.REVERSAL, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.REVERSAL, jobData.jobId, false)
            }
        })
    }

    // ─── Read-Only Queries ──────────────────────────────────────────────────

    private fun handleGetTransactionsList(jobData: JobData, json: JSONObject) {
        val payload = GetTransactionsListRequestPayload.fromJson(json)
        // The payload's pageSize is passed as the SDK's limit. Dates are forwarded unchanged.
        terminal.getIntentsList(
            page = payload.page,
            limit = payload.pageSize,
            startDate = payload.startDate,
            endDate = payload.endDate,
            getIntentsListListener = object : GetIntentsListListener {
                override fun onGetIntentsListSuccess(intentsList: IntentsListResponse) {
                    // Unlike the single-item queries below, a serialization failure here still
                    // reports FINISHED, with a null transactionList.
                    val listJson = try {
                        JSONObject(lenientJson.encodeToString(intentsList))
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to serialize intents list")
                        null
                    }
                    val response = JSONObject().apply {
                        put("status", GetTransactionListStatus.FINISHED.code)
                        put("message", "Transactions list retrieved successfully")
                        put("transactionList", listJson ?: JSONObject.NULL)
                    }
                    sendResponse(jobData, ProxyJobCommand.GET_TRANSACTIONS_LIST, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_TRANSACTIONS_LIST, jobData.jobId, true)
                }

                override fun onGetIntentsListFailure(getIntentsListFailure: GetIntentsListFailure) {
                    val response = JSONObject().apply {
                        put("status", GetTransactionListStatus.GENERAL.code)
                        put("message", getIntentsListFailure.toString())
                    }
                    sendResponse(jobData, ProxyJobCommand.GET_TRANSACTIONS_LIST, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_TRANSACTIONS_LIST, jobData.jobId, false)
                }
            }
        )
    }

    private fun handleGetReconciliationsList(jobData: JobData, json: JSONObject) {
        val payload = GetReconciliationsListRequestPayload.fromJson(json)
        terminal.getReconciliationList(
            page = payload.page,
            pageSize = payload.pageSize,
            getReconciliationListListener = object : GetReconciliationListListener {
                override fun onGetReconciliationListSuccess(reconciliationListResponse: ReconciliationListResponse) {
                    // Same as the transactions list: an encoding failure gives FINISHED with a
                    // null reconciliationList, not an error.
                    val listJson = try {
                        JSONObject(lenientJson.encodeToString(reconciliationListResponse))
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to serialize reconciliation list")
                        null
                    }
                    val response = JSONObject().apply {
                        put("status", GetReconciliationsListStatus.FINISHED.code)
                        put("message", "Reconciliations list retrieved successfully")
                        put("reconciliationList", listJson ?: JSONObject.NULL)
                    }
                    sendResponse(jobData, ProxyJobCommand.GET_RECONCILIATIONS_LIST, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_RECONCILIATIONS_LIST, jobData.jobId, true)
                }

                override fun onGetReconciliationListFailure(getReconciliationListFailure: GetReconciliationListFailure) {
                    val response = JSONObject().apply {
                        put("status", GetReconciliationsListStatus.GENERAL.code)
                        put("message", getReconciliationListFailure.toString())
                    }
                    sendResponse(jobData, ProxyJobCommand.GET_RECONCILIATIONS_LIST, response)
                    remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_RECONCILIATIONS_LIST, jobData.jobId, false)
                }
            }
        )
    }

    private fun handleGetTransaction(jobData: JobData, json: JSONObject) {
        val payload = GetTransactionRequestPayload.fromJson(json)
        // Blank means empty or whitespace only. No SDK call is made for such a request.
        if (payload.transactionUuid.isBlank()) {
            sendErrorResponse(jobData, ProxyJobCommand.GET_TRANSACTION, "Missing transactionUuid")
            return
        }

        // The UUID is passed straight to getIntent as an intent id, without the idempotency lookup
        // that refunds and reversals use.
        terminal.getIntent(payload.transactionUuid, object : GetIntentListener {
            override fun onGetIntentSuccess(intentDetails: IntentDetails) {
                val intentJson = try {
                    // If encoding fails, the job ends with an error response. The return below
                    // leaves this callback early, so the success response is never sent.
                    JSONObject(lenientJson.encodeToString(intentDetails))
                } catch (e: Exception) {
                    Timber.e(e, "GetTransaction deserialization failed for job ${jobData.jobId}")
                    sendErrorResponse(jobData, ProxyJobCommand.GET_TRANSACTION,
                        "Failed to serialize intent details: ${e.message}")
                    return
                }

                val response = JSONObject().apply {
                    put("status", GetTransactionByIdStatus.FINISHED.code)
                    put("message", "Transaction retrieved successfully")
                    put("transaction", intentJson)
                }
                sendResponse(jobData, ProxyJobCommand.GET_TRANSACTION, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_TRANSACTION, jobData.jobId, true)
            }

            override fun onGetIntentFailure(getIntentFailure: GetIntentFailure) {
                val response = JSONObject().apply {
                    put("status", GetTransactionByIdStatus.GENERAL.code)
                    put("message", getIntentFailure.toString())
                }
                sendResponse(jobData, ProxyJobCommand.GET_TRANSACTION, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_TRANSACTION, jobData.jobId, false)
            }
        })
    }

    // Validation mirrors handleGetTransaction, but the failure code is GENERAL_FAILURE, matching
    // errorStatusCode for this command.
    private fun handleGetReconciliation(jobData: JobData, json: JSONObject) {
        val payload = GetReconciliationRequestPayload.fromJson(json)
        if (payload.reconciliationUUID.isBlank()) {
            sendErrorResponse(jobData, ProxyJobCommand.GET_RECONCILIATION, "Missing reconciliationUUID")
            return
        }

        terminal.getReconciliation(payload.reconciliationUUID, object : GetReconciliationListener {
            override fun onGetReconciliationSuccess(reconciliationResponse: ReconciliationResponse) {
                val reconJson = try {
                    // An encoding failure ends the job with an error response. The return then
                    // skips the success response, as in handleGetTransaction.
                    JSONObject(lenientJson.encodeToString(reconciliationResponse))
                } catch (e: Exception) {
                    Timber.e(e, "GetReconciliation deserialization failed for job ${jobData.jobId}")
                    sendErrorResponse(jobData, ProxyJobCommand.GET_RECONCILIATION,
                        "Failed to serialize reconciliation details: ${e.message}")
                    return
                }

                val response = JSONObject().apply {
                    put("status", GetReconciliationByIdStatus.FINISHED.code)
                    put("message", "Reconciliation retrieved successfully")
                    put("reconciliation", reconJson)
                }
                sendResponse(jobData, ProxyJobCommand.GET_RECONCILIATION, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_RECONCILIATION, jobData.jobId, true)
            }

            override fun onGetReconciliationFailure(reconciliationFailure: GetReconciliationFailure) {
                val response = JSONObject().apply {
                    put("status", GetReconciliationByIdStatus.GENERAL_FAILURE.code)
                    put("message", reconciliationFailure.toString())
                }
                sendResponse(jobData, ProxyJobCommand.GET_RECONCILIATION, response)
                remoteListener?.onRemoteJobCompleted(ProxyJobCommand.GET_RECONCILIATION, jobData.jobId, false)
            }
        })
    }

    // ─── Control & Administration ───────────────────────────────────────────

    private fun handleCancel(jobData: JobData) {
        // cancelReading is fire-and-forget. TRUE is reported whether or not a read was in
        // progress, and the message notes that a transaction already processing is not stopped.
        terminal.cancelReading()
        val response = JSONObject().apply {
            put("status", CancelStatus.TRUE.code)
            put("message", "Cancel requested; an already-processing transaction cannot be cancelled")
        }
        sendResponse(jobData, ProxyJobCommand.CANCEL, response)
        remoteListener?.onRemoteJobCompleted(ProxyJobCommand.CANCEL, jobData.jobId, true)
    }

    private fun handleTerminalInfo(jobData: JobData) {
        // This response has no status or message field, only the terminal UUID and TID.
        val response = JSONObject().apply {
            put("id", terminal.getTerminalUUID())
            put("tid", terminal.getTid())
        }
        sendResponse(jobData, ProxyJobCommand.TERMINAL_INFO, response)
        remoteListener?.onRemoteJobCompleted(ProxyJobCommand.TERMINAL_INFO, jobData.jobId, true)
    }

    private fun handleLogout(jobData: JobData) {
        // Remote logout is not supported; always answer with a failure.
        val response = JSONObject().apply {
            // Always a failure. The Terminal is never called, and the listener is told the job did
            // not succeed.
            put("status", LogoutStatus.GENERAL_FAILURE.code)
            put("message", "Remote logout is not supported by the SDK")
        }
        sendResponse(jobData, ProxyJobCommand.LOGOUT, response)
        remoteListener?.onRemoteJobCompleted(ProxyJobCommand.LOGOUT, jobData.jobId, false)
    }

    // ─── Helpers ────────────────────────────────────────────────────────────

    internal fun sendResponse(
        jobData: JobData,
        command: ProxyJobCommand,
        payload: JSONObject
    ) {
        // Every response, including errors, goes out here. It echoes the job's jobId and replyTo
        // so the reply is tied to the request.
        val message = serializer.buildJobResponse(
            jobId = jobData.jobId,
            command = command,
            responsePayload = payload,
            replyTo = jobData.replyTo
        )
        // The result of send is not checked. A failed send is not retried and does not change what
        // the listener is told.
        wsClient.send(message)
    }

    // Used for validation and lookup failures. Unlike the handlers' own failure responses, it
    // carries only status and message, with no receipts field.
    private fun sendErrorResponse(jobData: JobData, command: ProxyJobCommand, message: String) {
        val statusCode = errorStatusCode(command)
        val payload = JSONObject().apply {
            put("status", statusCode)
            put("message", message)
        }
        sendResponse(jobData, command, payload)
        remoteListener?.onRemoteJobCompleted(command, jobData.jobId, false)
    }

    /**
     * Rejects a command whose request asked for options this runtime cannot
     * actually honour. Returns `true` if the request was rejected (an error
     * response has already been sent) and the caller must not start the
     * operation.
     */
    private fun rejectUnsupportedOptions(
        jobData: JobData,
        command: ProxyJobCommand,
        options: Map<String, Boolean>,
    ): Boolean {
        // An entry is unsupported when its value is true. mapOf keeps insertion order, so names
        // are listed as the caller wrote them. For example, purchase flags true, true, false give
        // "Unsupported options for PURCHASE: enableReversal".
        val unsupported = options.filterValues { it }.keys
        if (unsupported.isEmpty()) return false
        sendErrorResponse(
            jobData,
            command,
            "Unsupported options for ${command.name}: ${unsupported.joinToString()}",
        )
        // The error response and the failed completion are already sent, so the caller must return
        // without starting anything.
        return true
    }

    /**
     * Records the jobId -> intentId mapping. When persistence is requested and
     * fails the operation is refused: an unrecorded financial operation could be
     * executed twice on a retried job.
     */
    private fun saveIdempotencyMapping(
        jobData: JobData,
        command: ProxyJobCommand,
        intentId: String,
        transactionUuid: String?,
    ): Boolean {
        // Without a manager nothing is persisted, and true lets the operation go ahead with no
        // deduplication.
        val manager = idempotencyManager ?: return true
        val saved = manager.saveMapping(
            jobId = jobData.jobId,
            intentId = intentId,
            transactionUuid = transactionUuid,
        )
        // A false result from saveMapping means the record may be missing. Purchases and refunds
        // are then refused with an error response instead of running unrecorded.
        if (!saved) {
            sendErrorResponse(
                jobData,
                command,
                "Could not persist the idempotency record for job ${jobData.jobId}; " +
                    "refusing to execute so a replay cannot be charged twice",
            )
        }
        return saved
    }

    /**
     * Parses the receipt data as a JSON object. Returns [JSONObject.NULL] if
     * the receipt is missing or its data is not valid JSON.
     */
    private fun receiptToJson(receipt: TransactionResponse.Event.Receipt?): Any {
        // A missing receipt becomes JSONObject.NULL, so the receipts array still holds one
        // element.
        if (receipt == null) return JSONObject.NULL
        return try {
            val rawJson = receipt.data
            // JSONObject accepts only a JSON object string. An array, plain text, or malformed
            // data throws and is logged, and the receipt is sent as null.
            JSONObject(rawJson)
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse receipt.data as JSON, returning null")
            JSONObject.NULL
        }
    }

    // Maps each command to the status code used when a job fails before or outside the SDK
    // outcome. Refunds share purchase codes, and terminal info borrows PurchaseStatus.GENERAL.
    private fun errorStatusCode(command: ProxyJobCommand): Int = when (command) {
        ProxyJobCommand.PURCHASE -> PurchaseStatus.GENERAL.code
        ProxyJobCommand.REFUND -> PurchaseStatus.GENERAL.code
        ProxyJobCommand.RECONCILE -> ReconcileStatus.GENERAL.code
        ProxyJobCommand.REVERSAL -> ReverseStatus.GENERAL.code
        ProxyJobCommand.GET_TRANSACTIONS_LIST -> GetTransactionListStatus.GENERAL.code
        ProxyJobCommand.GET_TRANSACTION -> GetTransactionByIdStatus.GENERAL.code
        ProxyJobCommand.GET_RECONCILIATIONS_LIST -> GetReconciliationsListStatus.GENERAL.code
        ProxyJobCommand.GET_RECONCILIATION -> GetReconciliationByIdStatus.GENERAL_FAILURE.code
        ProxyJobCommand.CANCEL -> CancelStatus.FALSE.code
        ProxyJobCommand.TERMINAL_INFO -> PurchaseStatus.GENERAL.code
        ProxyJobCommand.LOGOUT -> LogoutStatus.GENERAL_FAILURE.code
    }

    // Purchases and refunds require a ReadCardListener. Every callback here is empty, so
    // card-reader progress is not forwarded to the proxy or to remoteListener.
    private fun noOpReadCardListener(): ReadCardListener {
        return object : ReadCardListener {
            override fun onReadCardSuccess() {}
            override fun onReadCardFailure(readCardFailure: ReadCardFailure) {}
            override fun onReaderWaiting() {}
            override fun onReaderReading() {}
            override fun onReaderRetry() {}
            override fun onPinEntering() {}
            override fun onReaderFinished() {}
            override fun onReaderError(error: String?) {}
            override fun onReadingStarted() {}
            override fun onReaderClosed() {}
            override fun onReaderDisplayed() {}
            override fun onReaderDismissed() {}
        }
    }
}
