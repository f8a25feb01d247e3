package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.extractRawStatus
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.statusAwareJson
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import timber.log.Timber

/**
 * Sends a card authorization (a pre-auth hold) to the intents API. Like the purchase, the reply
 * is read raw and decoded afterwards, so an undecodable reply still shows its backend status.
 */
internal class AuthorizeUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
) {

    /**
     * What an intermediate handler did with a decoded authorization: HANDLED and FAILED mean it
     * delivers the result itself; FINALIZE lets this call report it.
     */
    enum class IntermediateAuthorizeResponseAction {
        HANDLED,
        FAILED,
        FINALIZE,
    }

    /**
     * Returns true only when the server asks for a PIN and pinRetryCount is below 3, so the caller
     * reads the PIN and sends again; every other outcome has reached the listener.
     */
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        intentId: String,
        customerReferenceNumber: String?,
        amount: Long?,
        tipAmount: Long?,
        listener: AuthorizeListener,
        isPinRequired: Boolean?,
        pinRetryCount: Int,
        schemeName: String?,
        onIntermediateAuthorizeResponse: ((AuthorizeResponse) -> IntermediateAuthorizeResponseAction)? = null,
    ): Boolean {
        PerformanceStats.transactionStartTime = System.currentTimeMillis()
        try {
            UUID.fromString(intentId)
        } catch (e: IllegalArgumentException) {
            runOnMainThread(InvalidUuid(listener))
            return false
        }
        if (LoggerEnabler.enableLogs) {
            Timber.tag("AuthorizeUseCase").d("Authorizing intent=%s amount=%s tip=%s scheme=%s", intentId, amount, tipAmount, schemeName)
        }

        val intent = SendIntent(
            envelope = readerEnvelope,
            location = location,
            id = intentId,
            customerReferenceNumber = customerReferenceNumber,
            pinRequested = isPinRequired,
            internalID = UUID.randomUUID().toString(),
        )
        val response: ApiResponse<String> = try {
            ApiResponse.Success(withContext(Dispatchers.IO) { authorizeApiCall(serverSwitcher, intent) })
        } catch (e: Throwable) {
            ApiResponse.Error(resolveError(e))
        }
        val statusAware: StatusAwareApiResponse<AuthorizeResponse> = when (response) {
            is ApiResponse.Success -> {
                val rawStatus = extractRawStatus(response.items)
                try {
                    StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<AuthorizeResponse>(response.items))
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
                    if (pinRetryCount < 3) return true
                    runOnMainThread(PinRetryExceeded(listener))
                    return false
                }
                when (onIntermediateAuthorizeResponse?.invoke(statusAware.item)) {
                    IntermediateAuthorizeResponseAction.HANDLED,
                    IntermediateAuthorizeResponseAction.FAILED -> return false
                    IntermediateAuthorizeResponseAction.FINALIZE,
                    null -> Unit
                }
                runOnMainThread(AuthorizeSuccess(listener, statusAware))
            }

            is StatusAwareApiResponse.ParseFailure -> {
                val message = "${statusAware.requestException.messageError.error.english}, " +
                    statusAware.requestException.messageError.solution.english
                runOnMainThread(TransactionFailed(listener, message, statusAware))
            }

            is StatusAwareApiResponse.Error -> runOnMainThread(ApiErrorResponse(listener, statusAware))
        }
        return false
    }
}
