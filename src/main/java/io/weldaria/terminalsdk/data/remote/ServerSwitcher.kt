/*
 * Chooses which of two health-check-capable API clients callers should use, by racing their health
 * checks and remembering the winner. getApiService runs selection behind a mutex and maps the
 * result of getFastestServer to a client, falling back to server2ServiceApi when no server is
 * known. getFastestServer answers from a ten-minute cache or a 30-second failure backoff before
 * running determineFastestServer, which races both probes through awaitFastestResponse under a
 * 2000 ms cap. The cache, backoff timestamp and mutex live in the companion object, so every
 * instance shares them, and markUnreachable, fed by connectFailureListener, can flip the cached
 * choice between selections. checkConnectivity probes both servers independently and does not read
 * or write this state.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.softpos.data.remote.HealthCheckServiceApi
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Protocol

/**
 * Both clients share the type T, so either one can be returned from getApiService.
 */
class ServerSwitcher<T : HealthCheckServiceApi>(
    private val server1ServiceApi: T,
    private val server2ServiceApi: T
) {
    suspend fun getApiService(): T = withContext(Dispatchers.IO) {
        // The mutex is companion-level, so concurrent callers, even on different instances, wait
        // for one selection instead of each launching its own probes, and a caller queued behind a
        // probe usually finds the fresh cache.
        mutex.withLock {
            val fastestServer = getFastestServer()
            val selected = fastestServer?.name ?: "fallback_server2"
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.server",
                message = "server selected",
                data = mapOf("selected" to selected, "was_null" to (fastestServer == null))
            )
            when(fastestServer){
                Server.OCI_MTLS -> server1ServiceApi
                Server.GOOGLE -> server2ServiceApi
                // Null means no probe succeeded and nothing is cached, so the second client serves
                // as the default.
                null -> {
                    server2ServiceApi
                }
            }

        }
    }

    private suspend fun getFastestServer(): Server? = withContext(Dispatchers.IO) {
        // This single reading is used for both the cache-age check and the backoff check below.
        val now = System.currentTimeMillis()

        // Worked example: with cacheTimestamp at 1,000,000, the entry is served through now =
        // 1,599,999 and expires at 1,600,000, because the window is 600,000 ms.
        cachedServer?.let { cached ->
            if (now - cacheTimestamp < SERVER_CHECK_CACHE_DURATION) {
                CrashReportingHelper.addBreadcrumb(
                    category = "sdk.server",
                    message = "cache hit",
                    data = mapOf("cached" to cached.name, "age_ms" to (now - cacheTimestamp))
                )
                return@withContext cached
            }
        }

        // Backoff window after a recent double-failure to avoid re-running
        // the health check every turn while connectivity is down. Return the
        // last known-good server if any, otherwise null.
        if (lastFailureTimestamp != 0L &&
            now - lastFailureTimestamp < FAILED_CHECK_BACKOFF_MS
        ) {
            val msg = if (cachedServer != null) "health check backoff; using last known good"
            else "health check backoff; no known good, falling back to server2"
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.server",
                message = msg,
                data = mapOf(
                    "last_known_good" to (cachedServer?.name ?: "none"),
                    "since_failure_ms" to (now - lastFailureTimestamp)
                )
            )
            // No probe runs during backoff, and the returned server may be older than ten minutes,
            // since the cache check above has already failed.
            return@withContext cachedServer
        }

        // A cacheTimestamp of 0 means nothing has ever been cached, and it is reported as -1.
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.server",
            message = "cache miss; running health checks",
            data = mapOf(
                "cache_age_ms" to if (cacheTimestamp == 0L) -1L else (now - cacheTimestamp)
            )
        )

        try {
            val checkStart = System.currentTimeMillis()
            val fastest = determineFastestServer()
            val elapsed = System.currentTimeMillis() - checkStart
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.server",
                message = "health check finished",
                level = if (fastest == null) "warning" else "info",
                data = mapOf(
                    "duration_ms" to elapsed,
                    "result" to (fastest?.name ?: "null")
                )
            )

            // Success clears the backoff and restarts the ten-minute window, timed from after the
            // probe rather than from now.
            if (fastest != null) {
                lastFailureTimestamp = 0L
                cachedServer = fastest
                cacheTimestamp = System.currentTimeMillis()
                return@withContext fastest
            }

            // Both failed (or timed out at the 2s outer cap). Don't overwrite the
            // cache; report once and return the last known-good (possibly null).
            CrashReportingHelper.captureMessage(
                "ServerSwitcher: both health checks failed/timed out",
                level = "warning",
                tags = mapOf(
                    "duration_ms" to elapsed,
                    "previous_cached" to (cachedServer?.name ?: "null"),
                    "previous_cache_age_ms" to if (cacheTimestamp == 0L) -1L else (now - cacheTimestamp),
                    "falling_back_to" to (cachedServer?.name ?: "fallback_server2")
                )
            )
            // Calls in the next 30,000 ms skip probing, and the cache and its timestamp stay
            // untouched.
            lastFailureTimestamp = System.currentTimeMillis()
            cachedServer
        } catch (t: Throwable) {
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.server",
                message = "health check threw",
                level = "error",
                data = mapOf("exception" to t.javaClass.simpleName)
            )
            // Rethrowing leaves the cache and backoff unchanged, so the next call probes again.
            throw t
        }
    }

    private suspend fun determineFastestServer(): Server? {
        // If every candidate fails, awaitFastestResponse never returns, so this timeout is what
        // turns a double failure into null. A winner slower than 2000 ms also yields null.
        return withTimeoutOrNull(2000L) {
            coroutineScope {
                // check turns a non-successful HTTP response into a failure, and runCatching keeps
                // that failure or any exception inside the Result instead of failing the scope.
                val candidates = listOf(
                    async { runCatching { check(server1ServiceApi.healthCheck().isSuccessful); Server.OCI_MTLS } },
                    async { runCatching { check(server2ServiceApi.healthCheck().isSuccessful); Server.GOOGLE } }
                )
                awaitFastestResponse(candidates)
            }
        }
    }

    /**
     * Probe both servers' reachability. Both probes always run to completion
     * (neither is cancelled), so each outcome is fully known. Callers can
     * reduce these into any status enum they need.
     */
    suspend fun checkConnectivity(timeoutMs: Long): Pair<HealthCheckOutcome, HealthCheckOutcome> =
        supervisorScope {
            // The pair is ordered second server first: the first element comes from
            // server2ServiceApi and the second from server1ServiceApi. supervisorScope keeps one
            // probe's failure from cancelling the other.
            val s2 = async(Dispatchers.IO) { ping(server2ServiceApi, timeoutMs) }
            val s1 = async(Dispatchers.IO) { ping(server1ServiceApi, timeoutMs) }
            s2.await() to s1.await()
        }

    /** Single health probe against [api]. Never throws; never cancels. */
    private suspend fun ping(api: T, timeoutMs: Long): HealthCheckOutcome {
        val start = System.currentTimeMillis()
        return try {
            val response = withTimeoutOrNull(timeoutMs) { api.healthCheck() }
            val elapsed = System.currentTimeMillis() - start
            // A timeout reports a null latency, while an HTTP error still carries the measured
            // elapsed time.
            when {
                response == null -> HealthCheckOutcome(false, null, "Timeout")
                response.isSuccessful -> HealthCheckOutcome(true, elapsed, null)
                else -> HealthCheckOutcome(false, elapsed, "HTTP ${response.code()}")
            }
        } catch (t: Throwable) {
            // When the exception has no message, its class name becomes the reason.
            HealthCheckOutcome(false, null, t.message ?: t.javaClass.simpleName ?: t.javaClass.name)
        }
    }

    /**
     * Returns the value of the first candidate that completes successfully and
     * cancels the remaining ones. Failed candidates are ignored.
     */
    private suspend fun <V> awaitFastestResponse(candidates: List<Deferred<Result<V>>>): V = supervisorScope {
        // Only the first complete call returns true, so exactly one candidate wins and cancels the
        // rest, even if two finish together.
        val winner = CompletableDeferred<V>()
        for (candidate in candidates) {
            launch {
                candidate.await().onSuccess { value ->
                    if (winner.complete(value)) {
                        candidates.forEach { if (it !== candidate) it.cancel() }
                    }
                }
            }
        }
        // With no success, winner stays incomplete and this waits until the caller cancels it, as
        // the timeout in determineFastestServer does.
        winner.await()
    }

    companion object {
        /**
         * This is an Int of 600,000 ms, compared against Long differences.
         */
        const val SERVER_CHECK_CACHE_DURATION = 10 * 60 * 1000 // 10 minutes
        const val FAILED_CHECK_BACKOFF_MS = 30_000L // 30 seconds
        private val mutex = Mutex()

        @Volatile private var cachedServer: Server? = null
        @Volatile private var cacheTimestamp: Long = 0

        /**
         * Zero means no backoff is in effect; any other value is the time the last double failure
         * was recorded.
         */
        @Volatile private var lastFailureTimestamp: Long = 0L

        private val stateLock = Any()

        /**
         * Mark [server] as unreachable. If it is the currently cached server,
         * switch the cache to the other server, refresh the cache timestamp and
         * clear any pending failure backoff.
         */
        fun markUnreachable(server: Server, cause: String?) {
            val switchedTo: Server? = synchronized(stateLock) {
                // Example: with the first server cached, a failure of the second server changes
                // nothing, while a failure of the first switches to the second and counts as a
                // fresh ten-minute cache entry.
                if (cachedServer != server) {
                    // Not the selected server — nothing to do.
                    null
                } else {
                    // Any server other than OCI_MTLS maps to OCI_MTLS, so this toggles between the
                    // two.
                    val next = when (server) {
                        Server.OCI_MTLS -> Server.GOOGLE
                        else -> Server.OCI_MTLS
                    }
                    cachedServer = next
                    cacheTimestamp = System.currentTimeMillis()
                    // Clear any pending failure backoff.
                    lastFailureTimestamp = 0L
                    next
                }
            }
            // The breadcrumb is sent after the synchronized block, so reporting does not hold
            // stateLock.
            val message = if (switchedTo != null) "connect failed; switched server" else "connect failed; not selected"
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.server",
                message = message,
                level = "warning",
                data = mapOf(
                    "failed" to server.name,
                    "switched_to" to (switchedTo?.name ?: "none"),
                    "cause" to (cause ?: "unknown")
                )
            )
        }

        /**
         * Build an OkHttp [okhttp3.EventListener] that reports connect failures
         * against the host of [baseUrl] to [markUnreachable] for [server].
         */
        fun connectFailureListener(server: Server, baseUrl: String): okhttp3.EventListener {
            // resolve("./") trims the path to its directory, though only the host is compared
            // later. An unparsable baseUrl gives null, and then every connect failure this
            // listener sees is attributed to server.
            val serverBaseUrl = baseUrl.toHttpUrlOrNull()?.resolve("./")
            return object : EventListener() {
                override fun connectFailed(
                    call: Call,
                    inetSocketAddress: InetSocketAddress,
                    proxy: Proxy,
                    protocol: Protocol?,
                    ioe: IOException
                ) {
                    if (serverBaseUrl == null || call.request().url.host == serverBaseUrl.host) {
                        markUnreachable(server, ioe.javaClass.simpleName)
                    }
                }
            }
        }
    }
}
