/*
 * Pings the second server's API within the timeout, casting its result unchecked.
 */
package io.weldaria.terminalsdk.data.remote

internal suspend fun <T : Any> ServerSwitcher.pingServer2(timeoutMillis: Long): Result<T> {
    val rawResult = ping(server2ServiceApi, timeoutMillis)
    @Suppress("UNCHECKED_CAST")
    return rawResult as Result<T>
}
