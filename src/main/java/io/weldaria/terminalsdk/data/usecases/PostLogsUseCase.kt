/*
 * Uploads a batch of tracker logs to the remote service and deletes that batch from local
 * preferences only if the upload succeeds. The request runs on the IO dispatcher through whatever
 * API service the server switcher currently returns. Crash-reporting breadcrumbs record the start,
 * success and failure of the call, with the elapsed milliseconds. Any failure other than coroutine
 * cancellation becomes an error response, so the batch stays stored.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.TrackerLogs
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber

class PostLogsUseCase(
	private val serverSwitcher: ServerSwitcher<PosServiceApi>,
	private val weldaRiaSharedPreferences: TerminalSharedPreferences
) {
	suspend operator fun invoke(trackerLogs: TrackerLogs) {
		val operation = "api_call"
		val startTime = System.currentTimeMillis()
		CrashReportingHelper.addBreadcrumb(
			category = "sdk.api",
			message = "$operation start",
			type = "http",
			data = mapOf("op" to operation)
		)
		val response = try {
			val result = withContext(Dispatchers.IO) {
				serverSwitcher.getApiService().postLogs(
					trackerLogs
				)
			}
			val duration = System.currentTimeMillis() - startTime
			CrashReportingHelper.addBreadcrumb(
				category = "sdk.api",
				message = "$operation success",
				type = "http",
				data = mapOf("op" to operation, "duration_ms" to duration)
			)
			ApiResponse.Success(result)
		} catch (e: Throwable) {
			// Cancellation is rethrown so a cancelled coroutine stops normally instead of being
			// logged and reported as a failed API call.
			if (e is CancellationException) throw e
			val duration = System.currentTimeMillis() - startTime
			val httpException = e as? HttpException
			val httpStatus = httpException?.code()
			val httpMessage = httpException?.message()
			// Reading the error body can throw, so it is guarded; a failure here yields null, and
			// resolveError receives null.
			val errorBody = runCatching {
				httpException?.response()?.errorBody()?.string()
			}.getOrNull()
			// Caps the body whose length is attached to the report at 2048 characters.
			val truncatedErrorBody = errorBody?.take(2048)

			if (LoggerEnabler.enableLogs) {
				Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", operation, duration)
			}

			// Only the host and encoded path are kept, so query parameters never reach the
			// breadcrumb.
			val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
			val breadcrumbMessage = StringBuilder("safeApiCall failed: ").apply {
				append(e.javaClass.simpleName)
				if (url != null) {
					append(" url=").append(url)
				}
				if (httpException != null) {
					append(" code=").append(httpException.code())
				}
			}.toString()
			CrashReportingHelper.addBreadcrumb("http", breadcrumbMessage, "ERROR")

			// Client errors (4xx) are not reported as exceptions here
			val code = httpException?.code()
			// For example, 404 gives false and is not captured, while 503, 302 or a non-HTTP
			// exception (null code) give true.
			val shouldCapture = code == null || code < 400 || code >= 500

			CrashReportingHelper.addBreadcrumb(
				"sdk.api",
				"$operation failure",
				"error",
				"http",
				buildMap<String, Any> {
					put("op", operation)
					put("duration_ms", duration)
					put("exception", e.javaClass.simpleName)
					// The breadcrumb keeps at most 512 characters of the message; the captured
					// report below keeps only its length.
					e.message?.let { put("exception_message", it.take(512)) }
					httpStatus?.let { put("http_status", it) }
					httpMessage?.let { put("http_message", it) }
				}
			)
			if (shouldCapture) CrashReportingHelper.captureException(
				e,
				buildMap<String, Any> {
					put("op", operation)
					put("duration_ms", duration)
					put("exception_class", e.javaClass.name)
					e.message?.let { put("exception_message_length", it.length) }
					httpStatus?.let { put("http_status", it) }
					httpMessage?.let { put("http_message", it) }
					truncatedErrorBody?.let { put("http_error_body_length", it.length) }
				}
			)
			// resolveError receives the full error body, not the 2048-character truncation.
			ApiResponse.Error(resolveError(e, errorBody))
		}
		// On error nothing is deleted, so the batch stays stored under its batchId.
		when (response) {
			is ApiResponse.Success -> weldaRiaSharedPreferences.deleteLogs(trackerLogs.batchId)
			is ApiResponse.Error -> {}
		}
	}
}
