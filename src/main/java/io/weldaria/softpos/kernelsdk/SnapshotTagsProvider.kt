/*
 * Builds a tag map by copying KernelCrashReporting.dataMap while synchronized on a map taken from
 * resolveExtras.
 */
package io.weldaria.softpos.kernelsdk

import android.os.Process
import android.os.SystemClock

internal object SnapshotTagsProvider {
    fun snapshotTags(): Map<String, String> {
        val args = emptyArray<Any>()
        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
        val tid = Process.myTid()
        val uptime = SystemClock.uptimeMillis().toInt()
        // The cast throws ClassCastException unless resolveExtras returns a LinkedHashMap.
        val lock = KernelCrashReporting.resolveExtras(
            1098649120,
            args,
            tid,
            SystemClock.uptimeMillis().toInt(),
            freeMemory,
            uptime,
            -1098649118,
        ) as LinkedHashMap<*, *>
        // The new map is a separate copy, so later puts to dataMap leave the returned map
        // unchanged.
        synchronized(lock) {
            return LinkedHashMap(KernelCrashReporting.dataMap)
        }
    }
}
