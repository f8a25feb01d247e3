package io.weldaria.terminalsdk.data.remote

import android.os.SystemClock
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Records an "http" breadcrumb for every request: method, host + encoded path (the query string
 * is left out), response code and duration.
 *
 * Breadcrumb failures are ignored. Exceptions from `chain.proceed` are recorded as an "ERROR"
 * breadcrumb with a redacted message and then rethrown unchanged.
 */
internal class SentryNetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Host plus encoded path only, so query parameters never reach the breadcrumb.
        val target = "${request.url.host}${request.url.encodedPath}"
        val method = request.method
        // elapsedRealtime is monotonic, so durations are unaffected by wall-clock changes.
        val start = SystemClock.elapsedRealtime()
        return try {
            val response = chain.proceed(request)
            val elapsedMs = SystemClock.elapsedRealtime() - start
            // runCatching keeps a breadcrumb failure from replacing or hiding the real response.
            runCatching {
                CrashReportingHelper.addBreadcrumb(
                    category = "http",
                    message = "$method $target -> ${response.code} in ${elapsedMs}ms",
                    level = if (response.isSuccessful) "INFO" else "WARNING"
                )
            }
            response
        } catch (throwable: Throwable) {
            val elapsedMs = SystemClock.elapsedRealtime() - start
            runCatching {
                CrashReportingHelper.addBreadcrumb(
                    category = "http",
                    message = "$method $target FAILED in ${elapsedMs}ms: ${throwable.javaClass.simpleName}: " +
                        SentryRedaction.redact(throwable.message),
                    level = "ERROR"
                )
            }
            // The original throwable is rethrown so callers such as resolveError still see its
            // real type.
            throw throwable
        }
    }
}
