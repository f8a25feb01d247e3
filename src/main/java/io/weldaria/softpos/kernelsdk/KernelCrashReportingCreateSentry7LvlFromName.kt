/*
 * Reflectively reads the static SentryLevel field named by input; unknown names throw
 * NoSuchFieldException.
 */
package io.weldaria.softpos.kernelsdk

internal object KernelCrashReportingCreateSentry7LvlFromName : (String) -> Any? {
    override fun invoke(input: String): Any? {
        return Class.forName("io.sentry.SentryLevel").getField(input).get(null)
    }
}
