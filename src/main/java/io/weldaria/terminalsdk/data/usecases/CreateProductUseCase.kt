package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.CreateProductParams
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.CreateProductListener
import io.weldaria.terminalsdk.listeners.failures.CreateProductFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import timber.log.Timber

internal class CreateProductUseCase(private val serverSwitcher: ServerSwitcher<TransactionServiceApi>) {
    companion object {
        private const val OP = "api_call"
    }

    suspend operator fun invoke(
        params: CreateProductParams,
        listener: CreateProductListener
    ) {
        // The start time is taken before switching to IO, so every duration includes the dispatch
        // and any breadcrumb work before the call.
        val start = System.currentTimeMillis()
        CrashReportingHelper.addBreadcrumb(
            "sdk.api",
            "$OP start",
            type = "http",
            data = mapOf("op" to OP)
        )
        // Every Throwable except cancellation is turned into ApiResponse.Error, so the listener is
        // called on either the success path or the failure path unless the caller is cancelled.
        val res = try {
            val body = withContext(Dispatchers.IO) {
                serverSwitcher.getApiService().createProduct(params)
            }
            val duration = System.currentTimeMillis() - start
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$OP success",
                type = "http",
                data = mapOf("op" to OP, "duration_ms" to duration)
            )
            ApiResponse.Success(body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val duration = System.currentTimeMillis() - start
            // Both values stay null for non-HTTP failures, so their map entries are skipped.
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // Reading the error body may fail; the failure is ignored
            val errorBodyString = runCatching {
                (e as? HttpException)
                    ?.response()
                    ?.errorBody()
                    ?.string()
            }.getOrNull()
            // The error body is read once and reused: the 2048-character preview's length goes to
            // the event, and the full text goes to resolveError.
            val previewBody = errorBodyString?.take(2048)

            if (LoggerEnabler.enableLogs) Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", OP, duration)
            val http = e as? HttpException
            val req = http?.response()?.raw()?.request
            // Only the host and encoded path are kept, so query strings never reach the
            // breadcrumb.
            val url = req?.url?.let { it.host + it.encodedPath }

            val msg = buildString {
                append("safeApiCall failed: ").append(e::class.java.simpleName)
                if (url != null) append(" url=").append(url)
                if (http != null) append(" code=").append(http.code())
            }
            CrashReportingHelper.addBreadcrumb(
                "http",
                msg,
                "ERROR"
            )
            // Client errors (4xx) are not captured as exceptions here
            val reportException = http == null || http.code() < 400 || http.code() >= 500
            // 1) Breadcrumb مع التفاصيل الموسّعة
            CrashReportingHelper.addBreadcrumb(
                "sdk.api",
                "$OP failure",
                "error",
                "http",
                buildMap {
                    put("op", OP)
                    put("duration_ms", duration)
                    put("exception", e::class.java.simpleName)
                    // The breadcrumb truncates the message to 512 characters, while the exception
                    // event below keeps only its length.
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                }
            )

            // 2) Exception event مع تفاصيل إضافية
            if (reportException) CrashReportingHelper.captureException(
                e,
                buildMap {
                    put("op", OP)
                    put("duration_ms", duration)
                    put("exception_class", e::class.java.name)
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    previewBody?.let { put("http_error_body_length", it.length) }
                }
            )

            ApiResponse.Error(
                requestException = resolveError(e, errorBodyString)
            )
        }

        when (res) {
            is ApiResponse.Success -> {
                // Main.immediate runs the callback without a re-dispatch when the caller is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    listener.onCreateProductSuccess(res.items)
                }
            }

            is ApiResponse.Error -> withContext(Dispatchers.Main.immediate) {
                // The failure callback always runs before onWeldariaException, and both use the
                // same resolved error.
                listener.onCreateProductFailure(
                    CreateProductFailure.GeneralFailure(
                        res.requestException.displayMessage,
                    )
                )
                listener.onWeldariaException(res.requestException)
            }
        }
    }
}
