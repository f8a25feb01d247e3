/*
 * Refreshes the transaction token for one terminal id and stores the returned credentials in
 * shared preferences. Invoking the use case runs on the IO dispatcher behind a mutex, logs whether
 * tokens are present when logging is on, then hands off to a recursive refresh routine. That
 * routine calls the API from the server switcher, wraps the outcome in ApiResponse, maps it to a
 * Result, and retries on exceptions that escape this mapping.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.Auth
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

internal class RefreshTransactionTokenUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val sharedPreferences: TerminalSharedPreferences,
    private val tid: String
) {

    /**
     * Every invoke on this instance shares this lock, so only one refresh for this tid runs at a
     * time and token writes do not interleave.
     */
    private val mutex = Mutex()

    suspend operator fun invoke(authHeader: String? = ""): Result<Unit> {
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                // Read inside the lock, so it sees tokens saved by a refresh that finished just
                // before.
                val currentAccessToken = sharedPreferences.getTransactionAccessToken( tid)
                if (LoggerEnabler.enableLogs) {
                    Timber.d("Access token present: ${currentAccessToken.isNotEmpty()}")
                    Timber.d("Auth header present: ${authHeader != null}")
                    Timber.d("Refresh token present: ${sharedPreferences.getTransactionRefreshToken(tid) != null}")
                }
                if (authHeader != null) {
                    // Result is not used
                    authHeader.contains(currentAccessToken, ignoreCase = true)
                }
                return@withLock refreshTransactionToken()
            }
        }
    }

    private suspend fun refreshTransactionToken(retry: Int = 10): Result<Unit> {
        if (LoggerEnabler.enableLogs) {
         Timber.d("Refreshing Transaction token")
        }
        return try {

            // Any throwable from the call becomes ApiResponse.Error through resolveError, so it is
            // returned as Result.failure rather than retried.
            val response = try {
                ApiResponse.Success(withContext(Dispatchers.IO) {
                    serverSwitcher.getApiService().refreshToken()
                })
            } catch (e: Throwable) {
                ApiResponse.Error(resolveError(e))
            }
            when (response) {
                is ApiResponse.Success -> {
                    if (LoggerEnabler.enableLogs) {
                     Timber.d("response received")
                     Timber.d("calling saveTerminalCredentials from RefreshTransactionTokenUseCase")
                    }
                    // Saves the auth tokens and the whole response body under the same tid before
                    // reporting success.
                    sharedPreferences.saveTerminalCredentials(auth = Auth(response.items.auth.access_token, response.items.auth.refresh_token), tid)
                    sharedPreferences.saveReaderToken(response.items, tid)
                    Result.success(Unit)
                }

                is ApiResponse.Error -> {
                    Result.failure(response.requestException)
                }
            }
        } catch (e: Throwable) {
            // HTTP codes 400 to 499 fail at once without using a retry.
            if (e is HttpException && e.code() >= 400 && e.code() < 500) {
                return Result.failure(e)
            }
            // Each retry lowers the count, so the default of 10 allows at most 11 attempts before
            // the last throwable is returned.
            if (retry > 0) return refreshTransactionToken(retry - 1) else Result.failure(e)
        }
    }
}
