/*
 * Copies KernelCrashReporting.dataMap under its monitor, so the returned map won't see later
 * changes.
 */
package io.weldaria.softpos.kernelsdk

internal object KernelCrashReportingCreateSdkSentry4 : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        return synchronized(KernelCrashReporting.dataMap) { LinkedHashMap(KernelCrashReporting.dataMap) }
    }
}
