package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TokenRefreshCoordinator
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Refreshes the logged-in user's POS tokens and stores the new pair. Concurrent refreshes share one
 * request: a caller queued behind a refresh that already replaced the token sent in [authHeader]
 * succeeds without a second request.
 */
internal class RefreshPosTokenUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val sharedPreferences: TerminalSharedPreferences,
) {

    suspend operator fun invoke(authHeader: String = ""): Result<Unit> {
        val sentToken = authHeader.removePrefix("Bearer ").trim()
        return TokenRefreshCoordinator.singleFlight(
            key = "pos",
            alreadyRefreshed = {
                // Only a request that carried a token can tell that it is out of date.
                val current = sharedPreferences.posAccessToken
                sentToken.isNotEmpty() && !current.isNullOrEmpty() && current != sentToken
            },
            refresh = { refresh() },
        )
    }

    private suspend fun refresh(): Result<Unit> {
        if (sharedPreferences.posRefreshToken.isNullOrEmpty()) {
            return Result.failure(IllegalStateException("No POS refresh token stored"))
        }
        val response = try {
            ApiResponse.Success(withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().refreshPosToken()
            })
        } catch (e: Throwable) {
            ApiResponse.Error(resolveError(e))
        }
        return when (response) {
            is ApiResponse.Success -> {
                sharedPreferences.savePosTokens(response.items.auth)
                if (LoggerEnabler.enableLogs) Timber.d("POS token refreshed")
                Result.success(Unit)
            }

            is ApiResponse.Error -> {
                if (LoggerEnabler.enableLogs) Timber.d("POS token refresh failed: ${response.requestException.message}")
                Result.failure(response.requestException)
            }
        }
    }
}
