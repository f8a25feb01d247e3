/*
 * Turns a suspending call that returns a raw ResponseBody into a StatusAwareApiResponse. The body
 * is read as text on the IO dispatcher and then decoded into T with one shared lenient Json
 * instance. Transport failures become Error through resolveError. Decoding failures become
 * ParseFailure carrying the status string taken from the raw JSON, so callers can tell an approved
 * result whose payload failed to parse from an outright failure. Each stage records breadcrumbs,
 * and failures are also reported through CrashReportingHelper; decodeStatusAwareResponse repeats
 * the decode-and-report step for JSON already in hand.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.ParsingException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody
import retrofit2.HttpException
import timber.log.Timber

/**
 * Shared by both decode paths and by extractRawStatus, so status extraction and decoding read JSON
 * under the same settings; ignoreUnknownKeys lets extra server fields pass instead of raising
 * SerializationException.
 */
@PublishedApi
internal val statusAwareJson =
    Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = true
        explicitNulls = false
    }

/**
 * T is reified so decodeFromString<T> can pick its serializer at the call site; op labels every
 * breadcrumb and report produced by this call.
 */
internal suspend inline fun <reified T : Any> safeApiCallWithStatus(
    op: String = "api_call",
    crossinline call: suspend () -> ResponseBody,
): StatusAwareApiResponse<T> {
    val startTime = System.currentTimeMillis()
    CrashReportingHelper.addBreadcrumb(
        category = "sdk.api",
        message = "$op start",
        type = "http",
        data = mapOf("op" to op),
    )

    val apiResponse: ApiResponse<String> =
        try {
            // Both the call and the blocking string() read run on Dispatchers.IO; the body is
            // consumed here exactly once.
            val body = withContext(Dispatchers.IO) { call().string() }
            val duration = System.currentTimeMillis() - startTime
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op success",
                type = "http",
                data = mapOf("op" to op, "duration_ms" to duration),
            )
            ApiResponse.Success(body)
        } catch (e: Throwable) {
            // Rethrown so coroutine cancellation keeps propagating instead of being reported as an
            // API Error.
            if (e is CancellationException) throw e
            val duration = System.currentTimeMillis() - startTime
            val httpStatus = (e as? HttpException)?.code()
            val httpMessage = (e as? HttpException)?.message()
            // The error body is a one-shot stream, so it is read once here and the same string is
            // passed to resolveError; a failure while reading it just yields null.
            val errorBody = runCatching { (e as? HttpException)?.response()?.errorBody()?.string() }.getOrNull()
            // Only the length of this 2048-character preview is reported, never its text.
            val errorBodyPreview = errorBody?.take(2048)

            if (LoggerEnabler.enableLogs) {
                Timber.tag("safeApiCall").w(e, "API call failed: %s (%dms)", op, duration)
            }

            val httpException = e as? HttpException
            // Host and encoded path only, so query parameters stay out of the breadcrumb.
            val url = httpException?.response()?.raw()?.request?.url?.let { "${it.host}${it.encodedPath}" }
            val summary = buildString {
                append("safeApiCall failed: ").append(e.javaClass.simpleName)
                if (url != null) {
                    append(" url=").append(url)
                }
                if (httpException != null) {
                    append(" code=").append(httpException.code())
                }
            }
            CrashReportingHelper.addBreadcrumb(
                category = "http",
                message = summary,
                level = "ERROR",
            )

            CrashReportingHelper.addBreadcrumb(
                category = "sdk.api",
                message = "$op failure",
                level = "error",
                type = "http",
                data = buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception", e.javaClass.simpleName)
                    e.message?.let { put("exception_message", it.take(512)) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                },
            )
            // Client errors (4xx) are not reported as standalone exceptions here
            if (httpException == null || httpException.code() !in 400..499) CrashReportingHelper.captureException(
                e,
                buildMap<String, Any> {
                    put("op", op)
                    put("duration_ms", duration)
                    put("exception_class", e.javaClass.name)
                    // Only the message length is attached here, while the breadcrumb above carries
                    // up to 512 characters of the text; with the preceding condition, a 404 gets
                    // breadcrumbs only, whereas a 503 or a non-HTTP exception such as an
                    // IOException is also captured.
                    e.message?.let { put("exception_message_length", it.length) }
                    httpStatus?.let { put("http_status", it) }
                    httpMessage?.let { put("http_message", it) }
                    errorBodyPreview?.let { put("http_error_body_length", it.length) }
                },
            )
            ApiResponse.Error(resolveError(e, errorBody))
        }

    when (val response = apiResponse) {
        is ApiResponse.Error ->
            return StatusAwareApiResponse.Error(response.requestException)
        is ApiResponse.Success -> {
            val payload = response.items
            // Extracted before decoding so the status is still available when decoding throws.
            val rawStatus = extractRawStatus(payload)

            return try {
                StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<T>(payload))
            } catch (e: SerializationException) {
                CrashReportingHelper.addBreadcrumb(
                    category = "sdk.api",
                    message = "$op parse_failure",
                    level = "warning",
                    type = "default",
                    data = mapOf(
                        "op" to op,
                        "raw_status" to (rawStatus ?: "missing"),
                        "exception" to e.javaClass.simpleName,
                        "exception_message" to (e.message ?: ""),
                    ),
                )

                CrashReportingHelper.captureMessage(
                    "Status-aware parse failure for $op (status=${rawStatus ?: "missing"})",
                    level = if (isApprovedStatus(rawStatus)) "warning" else "error",
                    tags = mapOf(
                        "op" to op,
                        "raw_status" to (rawStatus ?: "missing"),
                        "raw_body" to payload.take(2048),
                        "exception" to e.javaClass.name,
                        "exception_message" to (e.message ?: ""),
                        "approved_with_parse_error" to isApprovedStatus(rawStatus),
                    ),
                )

                StatusAwareApiResponse.ParseFailure(
                    rawStatus = rawStatus,
                    requestException = ParsingException(e),
                )
            } catch (t: Throwable) {
                // Non-serialization failures during decoding, such as an IllegalArgumentException,
                // become a plain Error with no raw status.
                StatusAwareApiResponse.Error(resolveError(t))
            }
        }
    }
}

/** Receiver form of [isApprovedStatus]. */
@JvmName("isApprovedStatusOf")
internal fun String?.isApprovedStatus(): Boolean = isApprovedStatus(this)

/**
 * Case-insensitive and without trimming, so "Approved" matches, " approved" does not, and null is
 * false; extractRawStatus trims before this check is reached.
 */
@PublishedApi
internal fun isApprovedStatus(status: String?): Boolean =
    status?.equals("approved", ignoreCase = true) == true

/**
 * Same decode, report and classify steps as the success branch above, but synchronous and for a
 * JSON string already obtained.
 */
internal inline fun <reified T : Any> decodeStatusAwareResponse(
    rawJson: String,
    op: String = "api_call",
): StatusAwareApiResponse<T> {
    val rawStatus = extractRawStatus(rawJson)

    return try {
        StatusAwareApiResponse.Success(statusAwareJson.decodeFromString<T>(rawJson))
    } catch (e: SerializationException) {
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.api",
            message = "$op parse_failure",
            level = "warning",
            type = "default",
            data = mapOf(
                "op" to op,
                "raw_status" to (rawStatus ?: "missing"),
                "exception" to e.javaClass.simpleName,
                "exception_message" to (e.message ?: ""),
            ),
        )

        CrashReportingHelper.captureMessage(
            "Status-aware parse failure for $op (status=${rawStatus ?: "missing"})",
            level = if (isApprovedStatus(rawStatus)) "warning" else "error",
            tags = mapOf(
                "op" to op,
                "raw_status" to (rawStatus ?: "missing"),
                "raw_body" to rawJson.take(2048),
                "exception" to e.javaClass.name,
                "exception_message" to (e.message ?: ""),
                "approved_with_parse_error" to isApprovedStatus(rawStatus),
            ),
        )

        StatusAwareApiResponse.ParseFailure(
            rawStatus = rawStatus,
            requestException = ParsingException(e),
        )
    } catch (t: Throwable) {
        StatusAwareApiResponse.Error(resolveError(t))
    }
}

/**
 * Prefers a non-blank top-level "status" and otherwise falls back to "details"."status", so
 * {"status":" ","details":{"status":"approved"}} gives "approved". Invalid JSON or a non-object
 * root gives null, as does a JSON null status. A top-level status that is an object or array makes
 * jsonPrimitive throw, so the result is null without trying details.
 */
@PublishedApi
internal fun extractRawStatus(rawJson: String): String? =
    runCatching {
        val root = statusAwareJson.parseToJsonElement(rawJson).jsonObject
        val topLevelStatus = root["status"]?.jsonPrimitive?.contentOrNull?.trim()
        if (!topLevelStatus.isNullOrEmpty()) {
            return@runCatching topLevelStatus
        }

        root["details"]
            ?.jsonObject
            ?.get("status")
            ?.jsonPrimitive
            ?.contentOrNull
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }.getOrNull()
