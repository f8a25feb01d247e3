/*
 * Runs provisionDevice and then linkDevice on the Terminal, passing the value returned by
 * provisioning into linking. Each stage's duration is recorded as a CrashReportingHelper
 * breadcrumb. Any failure other than coroutine cancellation is logged, captured with terminal,
 * country, environment and package context, and tagged with whether it looks like a
 * TerminalNotLinked error.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LinkDeviceException
import io.weldaria.terminalsdk.utils.LoggerEnabler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import timber.log.Timber

/**
 * Provision-then-link flow.
 *
 * On success the initialization gate is completed. On failure it is failed
 * with the caught exception. In every case [timeoutCoroutine] is cancelled.
 *
 * @receiver Terminal — used to publish the completion signal.
 */
internal suspend fun Terminal.provisionAndLinkDevice(
    timeoutCoroutine: Job,
) {
    val flowStart = System.currentTimeMillis()
    CrashReportingHelper.addBreadcrumb(
        category = "sdk.link",
        message = "provisionAndLinkDevice start",
        data = mapOf(
            "terminal_uuid" to terminalUUID,
            "country" to networkParams.country.name,
            "environment" to networkParams.environment.toString(),
        ),
    )
    try {
        // Declared outside the run block so the first stage can assign it once and the link
        // breadcrumb can read it again; run's inline call allows this deferred val assignment.
        val provisionMs: Long
        val sn = run {
            val t0 = System.currentTimeMillis()
            val s = provisionDevice()
            provisionMs = System.currentTimeMillis() - t0
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.link",
                message = "provisioned",
                data = mapOf(
                    "duration_ms" to provisionMs,
                    "stage" to "provision",
                ),
            )
            // Returned as the block's value, so it becomes sn and is handed to linkDevice.
            s
        }
        run {
            val t0 = System.currentTimeMillis()
            linkDevice(sn)
            // total_ms is measured from flowStart, so it also covers provisioning; for example,
            // 300 ms of provisioning plus 200 ms of linking gives about 500.
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.link",
                message = "linked",
                data = mapOf(
                    "provision_ms" to provisionMs,
                    "link_ms" to (System.currentTimeMillis() - t0),
                    "total_ms" to (System.currentTimeMillis() - flowStart),
                ),
            )
        }
        initializationGate.complete()
        if (LoggerEnabler.enableLogs) Timber.d("Provisioning and linking complete")
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the general catch, so it is neither reported nor used to
        // fail the gate; the finally block still runs.
        throw e
    } catch (e: Exception) {
        val totalMs = System.currentTimeMillis() - flowStart
        if (LoggerEnabler.enableLogs) Timber.e("Provisioning/linking failed: ${e.message}")
        // True only for a LinkDeviceException whose message contains TerminalNotLinked in any
        // case; the same text in another exception type, or a null message, gives false.
        val notLinkedTurn = e is LinkDeviceException && e.message?.contains("TerminalNotLinked", ignoreCase = true) == true
        CrashReportingHelper.addBreadcrumb(
            category = "sdk.link",
            message = "provisionAndLinkDevice failed",
            level = "error",
            data = mapOf(
                "exception" to e.javaClass.simpleName,
                "exception_message" to (e.message ?: ""),
                "duration_ms" to totalMs,
                "is_terminal_not_linked" to notLinkedTurn,
            ),
        )
        CrashReportingHelper.captureException(
            e,
            mapOf(
                "where" to "Terminal.provisionAndLinkDevice",
                "surface" to "initial_link",
                "terminal_uuid" to terminalUUID,
                "country" to networkParams.country.name,
                "environment" to networkParams.environment.toString(),
                "package_name" to activity.packageName,
                "duration_ms" to totalMs,
                "is_terminal_not_linked" to notLinkedTurn,
            ),
        )
        initializationGate.fail(e)
    } finally {
        timeoutCoroutine.cancel()
    }
}
