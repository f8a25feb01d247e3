/*
 * Times each OkHttp attempt and records it as crash-reporting breadcrumbs without changing the
 * request or response. intercept measures chain.proceed with the monotonic clock and passes
 * method, host-plus-path, elapsed time and either the status code or the thrown error to the
 * record helpers. Failures also raise a warning message for POST, PUT or PATCH on paths with
 * transaction-like keywords. Each reporting call runs inside runCatching, so reporting errors
 * never replace the response or the rethrown exception.
 */
package io.weldaria.terminalsdk.data.remote

import android.os.SystemClock
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Best-effort client-side network breadcrumbs.
 *
 * Observes only and never retries or mutates requests.
 *
 * - One breadcrumb per attempt (method, host and path, status, latency).
 * - Failures: breadcrumb plus a warning when a mutating request to a transaction-related path
 *   throws, since the server may already have committed it.
 */
class HttpWireAttemptInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val httpUrl = request.url
        val target = "${httpUrl.host}${httpUrl.encodedPath}"
        val method = request.method
        // elapsedRealtime is monotonic, so wall-clock changes during the call cannot distort the
        // latency.
        val startedAt = SystemClock.elapsedRealtime()
        return try {
            val response = chain.proceed(request)
            val elapsedMs = SystemClock.elapsedRealtime() - startedAt
            recordCompletion(method, target, response.code, elapsedMs)
            response
        } catch (t: Throwable) {
            val elapsedMs = SystemClock.elapsedRealtime() - startedAt
            recordFailure(method, httpUrl, t, elapsedMs, target)
            // The original throwable is rethrown unchanged, so callers see the same failure as
            // without this interceptor.
            throw t
        }
    }

    private fun recordCompletion(
        method: String,
        target: String,
        statusCode: Int,
        elapsedMs: Long
    ) {
        runCatching {
            // For example, 204 logs as INFO, while a 302 redirect or a 500 both log as WARNING.
            val level = if (statusCode in 200..299) "INFO" else "WARNING"
            CrashReportingHelper.addBreadcrumb(
                category = CATEGORY,
                message = "wire $method $target -> $statusCode in ${elapsedMs}ms",
                level = level
            )
        }
    }

    private fun recordFailure(
        method: String,
        httpUrl: HttpUrl,
        t: Throwable,
        elapsedMs: Long,
        target: String
    ) {
        runCatching {
            CrashReportingHelper.addBreadcrumb(
                category = CATEGORY,
                message = "wire $method $target FAILED in ${elapsedMs}ms: ${t.javaClass.simpleName}",
                level = "ERROR"
            )
        }
        // This is a separate runCatching, so a failing breadcrumb call does not stop the warning
        // from being captured.
        runCatching {
            if (isMutatingMethod(method) && isTransactionPath(httpUrl.encodedPath)) {
                CrashReportingHelper.captureMessage(
                    message =
                        "http-wire: mutating request failed after send; server may have committed",
                    level = "WARNING",
                    tags = mapOf(
                        "method" to method,
                        "target" to target,
                        "exception" to t.javaClass.simpleName,
                        "message" to SentryRedaction.redact(t.message),
                        "elapsed_ms" to elapsedMs.toString()
                    )
                )
            }
        }
    }

    /**
     * The match ignores case, and only these three methods count, so a failed DELETE or GET raises
     * no warning.
     */
    private fun isMutatingMethod(method: String): Boolean =
        method.equals("POST", ignoreCase = true) ||
            method.equals("PUT", ignoreCase = true) ||
            method.equals("PATCH", ignoreCase = true)

    private fun isTransactionPath(encodedPath: String): Boolean {
        // The path is lowercased and any substring counts, so "/v1/Refunds/9" matches "refund" and
        // "/payment_intents" matches "intents".
        val path = encodedPath.lowercase()
        return path.contains("intents") ||
            path.contains("purchase") ||
            path.contains("reconcile") ||
            path.contains("reverse") ||
            path.contains("refund") ||
            path.contains("transaction")
    }

    private companion object {
        private const val CATEGORY = "http-wire"
    }
}
