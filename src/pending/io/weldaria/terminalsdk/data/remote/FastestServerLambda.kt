/*
 * Runs one health check per server at the same time and asks the switcher to pick among them. Each
 * check is an async child of the caller's scope, yielding a Result with its server on success or
 * the caught error otherwise. The list goes to awaitFastestResponse, whose answer becomes the
 * return value.
 */
package io.weldaria.terminalsdk.data.remote

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.CancellationException

//Look for fastest server
internal class FastestServerLambda(private val switcher: ServerSwitcher) {
    suspend fun CoroutineScope.findFastestServer(): Server? {
        val healthChecks: List<Deferred<Result<Server>>> = listOf(
            async {
                try {
                    val response = switcher.server1ServiceApi.healthCheck()
                    if (response.isSuccessful) {
                        Result.success(Server.OCI_MTLS)
                    } else {
                        // This throw is caught just below, so a non-successful response becomes a
                        // failure Result just like a network error.
                        throw RuntimeException("Unsuccessful health check")
                    }
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            },
            async {
                try {
                    val response = switcher.server2ServiceApi.healthCheck()
                    if (response.isSuccessful) {
                        Result.success(Server.GOOGLE)
                    } else {
                        throw RuntimeException("Unsuccessful health check")
                    }
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            },
        )
        // Any exception from awaitFastestResponse other than cancellation gives null.
        return try {
            switcher.awaitFastestResponse(healthChecks)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's scope still stops this coroutine instead of
            // being turned into null.
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
