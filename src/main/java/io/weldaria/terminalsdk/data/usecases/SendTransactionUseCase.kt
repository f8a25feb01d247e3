package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.isApprovedStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.utils.Beeper
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import timber.log.Timber

/**
 * Sends a card purchase (the reader's envelope) to the intents API and reports the outcome to the
 * listener and the reader UI. The body is read raw first, so a reply that does not decode still
 * shows its backend status.
 */
internal class SendTransactionUseCase(
    internal val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val txListener: TransactionResultListener
) {

    /**
     * What an intermediate handler did with a decoded purchase reply: HANDLED and FAILED mean it
     * took over the delivery (this call then notifies no one); FINALIZE lets this call complete
     * the purchase as usual.
     */
    enum class IntermediatePurchaseResponseAction {
        HANDLED,
        FAILED,
        FINALIZE,
    }

    /**
     * Returns true only when the server asks for a PIN and pinRetryCount is below 3, which tells
     * the caller to read the PIN and call again. Every other path has already notified the
     * listener and returns false.
     */
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        uuid: String,
        customerReferenceNumber: String? = null,
        surchargeAmount: Long? = null,
        taxPercentage: Long? = null,
        listener: SendTransactionListener,
        afterPin: Boolean,
        isPinRequired: Boolean? = null,
        pinRetryCount: Int? = 0,
        transactionId: String? = UUID.randomUUID().toString(),
        originalContactTransactionUuid: String? = null,
        onIntermediatePurchaseResponse: ((PurchaseResponse) -> IntermediatePurchaseResponseAction)? = null,
        isPinVerified: Boolean = false,
        vas: Vas? = null,
        isOnline: Boolean = false,
        withTokenization: Boolean = false,
    ): Boolean {
        PerformanceStats.transactionStartTime = System.currentTimeMillis()
        try {
            UUID.fromString(uuid)
        } catch (e: IllegalArgumentException) {
            runOnMainThread(InvalidUuidReporter(listener, emitState = true))
            return false
        }

        val intent = SendIntent(
            envelope = readerEnvelope,
            location = location,
            id = uuid,
            customerReferenceNumber = customerReferenceNumber,
            pinRequested = isPinRequired,
            internalID = transactionId ?: UUID.randomUUID().toString(),
            surchargeAmount = surchargeAmount,
            taxPercentage = taxPercentage,
            originalTransactionId = originalContactTransactionUuid,
            pinVerified = isPinVerified.takeIf { it },
            vas = vas,
            isOnline = isOnline.takeIf { it },
            withTokenization = withTokenization.takeIf { it },
        )

        val response: ApiResponse<String> = try {
            ApiResponse.Success(withContext(Dispatchers.IO) { safeApiCallWithStatus(intent) })
        } catch (e: Throwable) {
            ApiResponse.Error(resolveError(e))
        }

        val statusAware: StatusAwareApiResponse<PurchaseResponse> = when (response) {
            is ApiResponse.Success -> {
                val raw = response.items
                // Read before decoding, so the status is known even when the decode fails.
                val rawStatus = extractRawStatus(raw)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<PurchaseResponse>(raw))
                } catch (e: SerializationException) {
                    StatusAwareApiResponse.ParseFailure(rawStatus, ParsingException(e))
                } catch (e: Throwable) {
                    StatusAwareApiResponse.Error(resolveError(e))
                }
            }

            is ApiResponse.Error -> StatusAwareApiResponse.Error(response.requestException)
        }

        PerformanceStats.transactionEndTime = System.currentTimeMillis()
        when (statusAware) {
            is StatusAwareApiResponse.Success -> {
                if (statusAware.item.details.pinRequired) {
                    Timber.d("Transaction requires PIN, afterPin: $afterPin")
                    // Counts 0, 1 and 2 ask for the PIN again; from 3 on the failure is reported.
                    if (pinRetryCount != null && pinRetryCount < 3) return true
                    runOnMainThread(PinRetryFailure(listener))
                    txListener.onTransactionError(Exception("Pin retry count exceeded, please try again later."))
                    return false
                }
                when (onIntermediatePurchaseResponse?.invoke(statusAware.item)) {
                    IntermediatePurchaseResponseAction.HANDLED,
                    IntermediatePurchaseResponseAction.FAILED -> return false
                    IntermediatePurchaseResponseAction.FINALIZE,
                    null -> Unit
                }
                runOnMainThread(SuccessHandler(listener, statusAware, playSound = afterPin, useCase = this, emitState = true))
                txListener.onTransactionSuccess()
                return false
            }

            is StatusAwareApiResponse.ParseFailure -> {
                val message = "${statusAware.requestException.messageError.error.english}, " +
                    statusAware.requestException.messageError.solution.english
                // An approval whose body does not decode still shows as a success on the reader
                // UI, while the caller is told the reply could not be read.
                if (isApprovedStatus(statusAware.rawStatus)) {
                    runOnMainThread(FailureReporter(emitState = true, listener, message, statusAware))
                    txListener.onTransactionSuccess()
                } else {
                    val error = Exception("Transaction failed with status: ${statusAware.rawStatus ?: "missing"}")
                    runOnMainThread(ParseFailureReporter(listener, message, statusAware, emitState = true, error))
                    txListener.onTransactionError(error)
                }
                return false
            }

            is StatusAwareApiResponse.Error -> {
                val message = "${statusAware.requestException.messageError.error.english}, " +
                    statusAware.requestException.messageError.solution.english
                runOnMainThread(ErrorReporter(listener, message, statusAware, emitState = true))
                txListener.onTransactionError(statusAware.requestException)
                return false
            }
        }
    }

    internal fun playBeep() {
        runCatching { Beeper.getBeep().play() }
    }

    internal fun playDoubleBeep() {
        runCatching { Beeper.doubleBeep.play() }
    }
}
