/*
 * Returns a LinkedHashMap copy of KernelCrashReporting.dataMap, taken while holding the map's
 * lock.
 */
package io.weldaria.softpos.kernelsdk

internal object KernelCrashReportingCreateSdkSentry2 : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        return synchronized(KernelCrashReporting.dataMap) { LinkedHashMap(KernelCrashReporting.dataMap) }
    }
}
