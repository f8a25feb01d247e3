/*
 * An OkHttp authenticator that retries a challenged request with a POS access token. Calls to the
 * refresh endpoint are skipped. Under a lock, it reuses a token already stored by another call,
 * and otherwise runs the refresh use case before retrying with the stored token.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.usecases.RefreshPosTokenUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class PosRefreshTokenAuthenticator(
    private val sharedPreferences: TerminalSharedPreferences,
    private val serverSwitcher: ServerSwitcher<PosServiceApi>
) : Authenticator {
    private fun provideRefreshPosTokenUseCase(): RefreshPosTokenUseCase =
        RefreshPosTokenUseCase(serverSwitcher, sharedPreferences)

    override fun authenticate(route: Route?, response: Response): Request? {

        // Returning null tells OkHttp to give up, so a failing refresh call cannot trigger another
        // refresh.
        if (response.request.url.toString().contains("terminals/v1/refresh")) {
            return null
        }

        // Serializes concurrent challenges so a later caller sees the token stored by the first
        // refresh.
        synchronized(this) {
            val currentAccessToken = sharedPreferences.posAccessToken
            val authHeader = response.request.header("Authorization")

            // For example, a header of "Bearer old" with "new" stored means retry with "new"
            // without refreshing. A null stored token becomes "", which every header contains, so
            // it falls through to refresh.
            if (authHeader != null &&
                !authHeader.contains(currentAccessToken.orEmpty(), ignoreCase = true)) {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $currentAccessToken")
                    .build()
            }

            // Blocks the OkHttp thread while holding the lock until the refresh finishes.
            val refreshResult = runBlocking(Dispatchers.IO) {
                val refreshUseCase = provideRefreshPosTokenUseCase()
                refreshUseCase(response.request.header("Authorization") ?: "")
            }

            return if (refreshResult.isSuccess) {
                // The new token is read back from preferences rather than from refreshResult.
                val newTokenValue = sharedPreferences.posAccessToken ?: ""
                response.request.newBuilder()
                    .header("Authorization", "Bearer $newTokenValue")
                    .build()
            } else {
                null
            }
        }
    }
}
