/*
 * Sends SDK log messages and exceptions either to Logcat or to CrashReportingHelper, depending on
 * the mode that init sets. In debug mode every level prints under the tag TerminalSDK. Otherwise
 * messages, breadcrumbs and throwables go to the crash-reporting helper, and runCatching swallows
 * any failure it raises. The public d/i/w/e entry points ignore null input and pass the rest to
 * the private log or logException methods. Until init runs, both flags are false, so nothing is
 * emitted.
 */
package io.weldaria.terminalsdk.utils

import android.util.Log

internal object TerminalLogger {
    private var debugMode = false
    private var crashReporting = false
    /**
     * Read only while debugMode is true, and init lowers it to VERBOSE in that case, so the ERROR
     * default never filters anything.
     */
    private var minLevel: Int = Log.ERROR

    fun init(config: Config) {
        if (config.isDebugMode) {
            debugMode = true
            minLevel = Log.VERBOSE
        } else crashReporting = true
    }

    private fun log(level: Int, message: String) {
        if (debugMode && level >= minLevel) {
            Log.println(level, "TerminalSDK", message)
            return
        }
        // Messages below the debug threshold fall through to crash reporting when it is enabled.
        if (crashReporting) {
            // runCatching keeps a failing crash reporter from throwing back into the code that
            // called the logger.
            runCatching { CrashReportingHelper.log(message, level, "TerminalSDK") }
        }
    }

    private fun logException(throwable: Throwable) {
        val stackTrace = Log.getStackTraceString(throwable)
        if (debugMode) {
            Log.println(Log.ERROR, "TerminalSDK", stackTrace)
        } else if (crashReporting) {
            runCatching { CrashReportingHelper.captureException(throwable) }
        }
    }

    private fun log(message: String, throwable: Throwable) {
        if (debugMode) {
            Log.println(
                Log.ERROR,
                "TerminalSDK",
                message + "\n" + Log.getStackTraceString(throwable)
            )
        } else if (crashReporting) {
            runCatching {
                // The message is recorded as an ERROR breadcrumb before the exception is captured.
                CrashReportingHelper.addBreadcrumb(
                    "TerminalSDK",
                    message,
                    "ERROR"
                )
                CrashReportingHelper.captureException(throwable)
            }
        }
    }

    @JvmStatic
    fun d(message: String?) = message?.run { log(Log.DEBUG, this) }

    @JvmStatic
    fun i(message: String?) = message?.run { log(Log.INFO, this) }

    @JvmStatic
    fun w(message: String?) = message?.run { log(Log.WARN, this) }

    @JvmStatic
    fun e(message: String?) = message?.run { log(Log.ERROR, this) }

    @JvmStatic
    fun e(throwable: Throwable?) = throwable?.run { logException(this) }

    /**
     * Unlike the other overloads, both arguments are non-null, so no null check is needed.
     */
    @JvmStatic
    fun e(message: String, throwable: Throwable) = log(message, throwable)
}
