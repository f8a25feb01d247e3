/*
 * Snapshots KernelCrashReporting.dataMap into a new LinkedHashMap while synchronized on that same
 * map.
 */
package io.weldaria.softpos.kernelsdk

internal object KernelCrashReportingCreateSentry7Tags : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        return synchronized(KernelCrashReporting.dataMap) { LinkedHashMap(KernelCrashReporting.dataMap) }
    }
}
