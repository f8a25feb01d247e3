/*
 * Makes a point-in-time copy of KernelCrashReporting.dataMap while synchronized on the map that
 * resolveExtras returns, and hands it out both through copyExtras and as a function value.
 */
package io.weldaria.softpos.kernelsdk

import android.os.Process
import android.os.SystemClock

/**
 * Copies the kernel's shared extras map while holding its lock.
 */
internal object ExtrasCopier : () -> Map<String, String> {
    fun copyExtras(): Map<String, String> {
        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
        val threadId = Process.myTid()
        val uptime = SystemClock.uptimeMillis().toInt()
        val lock = KernelCrashReporting.resolveExtras(
            1098649120, arrayOfNulls<Any>(0), threadId,
            SystemClock.uptimeMillis().toInt(), freeMemory, uptime, -1098649118,
        ) as LinkedHashMap<*, *>
        return synchronized(lock) {
            // The copy constructor gives a separate LinkedHashMap in the same order, so later
            // writes to the shared map do not reach the caller.
            LinkedHashMap(KernelCrashReporting.dataMap)
        }
    }

    override fun invoke(): Map<String, String> = copyExtras()
}
