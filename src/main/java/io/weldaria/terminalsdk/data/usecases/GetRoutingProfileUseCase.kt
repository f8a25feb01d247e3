/*
 * Fetches the routing profile from the transaction service, checks and decodes it, and reports the
 * outcome to a listener on the main thread. invoke runs the request and the parsing on the IO
 * dispatcher and wraps the result in an ApiResponse. It records crash-reporting breadcrumbs for
 * the start, success and failure of the call, each with the elapsed milliseconds. Every failure
 * except coroutine cancellation becomes an error through resolveError, and failures that are not
 * 4xx HTTP responses are also captured as exceptions.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.RoutingProfile
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.GetRoutingProfileListener
import io.weldaria.terminalsdk.listeners.failures.GetRoutingProfileFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import retrofit2.HttpException
import timber.log.Timber

internal class GetRoutingProfileUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,

    ) {
    /**
     * A lenient parser that ignores unknown keys, so extra server fields do not break decoding;
     * parseRoutingProfile uses it for both of its parsing steps.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    suspend operator fun invoke(
        listener: GetRoutingProfileListener,
    ) {


        val op = "api_call"
        // Despite the name, this holds wall-clock milliseconds, so every duration_ms is in
        // milliseconds: a start at 1500 and a finish at 1720 give 220.
        val startNs = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op start",
            type = "http",
            data = mapOf("op" to op)
        )

        val response = try {
            val routingProfile = withContext(Dispatchers.IO) {
                // The body is read as a raw string so the terminals check can run before the typed
                // decode.
                val raw = serverSwitcher.getApiService().getRoutingProfileRaw().string()
                parseRoutingProfile(raw)
            }


            val durationMs = System.currentTimeMillis() - startNs
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to durationMs)
            )

            ApiResponse.Success(routingProfile)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working instead of reporting it as a failed
            // API call.
            if (e is CancellationException) throw e
            val durationMs = System.currentTimeMillis() - startNs
            val code = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // Reading the error body can itself throw; runCatching turns that into null so the
            // failure path still completes, and the body is read only once and reused below.
            val errorBody = runCatching {
                (e as? HttpException)?.response()?.errorBody()?.string()
            }.getOrNull()
            // Only the copy whose length goes into the crash-report extras gets the 2048-character
            // cap; resolveError receives the full body.
            val errorBodyTruncated = errorBody?.take(2048)


            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, durationMs)
            }

            val request = (e as? HttpException)?.response()?.raw()?.request
            // Only the host and encoded path are kept, so the scheme and query string stay out of
            // the breadcrumb.
            val urlSafe = request?.url?.let { "${it.host}${it.encodedPath}" }

            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = buildString {
                    append("safeApiCall failed: ")
                    append(e::class.java.simpleName)
                    urlSafe?.let { append(" url=$it") }
                    (e as? HttpException)?.code()?.let { append(" code=$it") }
                },
                level = "ERROR"
            )

            // Record a failure breadcrumb
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op failure",
                type = "http",
                level = "error",
                data = buildMap {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception", e::class.java.simpleName)
                    // The exception message is capped at 512 characters in the breadcrumb data.
                    e.message?.let { put("exception_message", it.take(512)) }
                    code?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )

            // Send a structured report with context.
            // Client errors (4xx) are not reported as exceptions here.
            // For non-HTTP failures code is null, which is outside 400..499, so those are
            // captured here too.
            if (code !in 400..499) CrashReportingHelper.captureException(
                e,
                extras = buildMap {
                    put("op", op)
                    put("duration_ms", durationMs)
                    put("exception_class", e::class.java.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    code?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    errorBodyTruncated?.let { put("http_error_body_length", it.length) }
                }
            )

            // resolveError gets the throwable and the full error body, which may be null for
            // non-HTTP failures or an unreadable body.
            ApiResponse.Error(resolveError(e, errorBody))
        }


        if (response is ApiResponse.Success) {
            // Main.immediate runs the callback without redispatching when the caller is already on
            // the main thread.
            withContext(Dispatchers.Main.immediate) {
                listener.onGetRoutingProfileSuccess(response.items)

            }

        } else if (response is ApiResponse.Error) {
            withContext(Dispatchers.Main.immediate) {
                // The failure text joins the English error text and the English solution with a
                // comma and a space.
                listener.onGetRoutingProfileFailure(
                    GetRoutingProfileFailure.GeneralFailure(
                        "${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"
                    )
                )
                // The raw exception reaches the listener after the general failure callback, in
                // that order.
                listener.onWeldariaException(response.requestException)

            }
        }


    }

    /**
     * Parses the body twice: first as a JSON tree to check for terminals, then as a
     * RoutingProfile; a root that is not an object, or a terminals value that is not an array,
     * throws from the jsonObject or jsonArray accessor.
     */
    private fun parseRoutingProfile(raw: String): RoutingProfile {
        // Requires a non-empty top-level "terminals" array
        val root = json.parseToJsonElement(raw).jsonObject

        (root["terminals"]?.jsonArray?.takeIf { it.isNotEmpty() })
            ?.let { return json.decodeFromString<RoutingProfile>(raw) }
        // Reached when terminals is missing or empty; this exception, like any parse error, falls
        // into the catch block in invoke.
        throw WeldariaException.local("No routing profile terminals found")

    }
}
