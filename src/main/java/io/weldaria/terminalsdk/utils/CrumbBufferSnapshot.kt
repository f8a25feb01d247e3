/*
 * Returns a list copy of the crash helper's fallback crumb buffer, taken while holding that
 * buffer's lock.
 */
package io.weldaria.terminalsdk.utils

import org.json.JSONObject

internal object CrumbBufferSnapshot : (() -> List<JSONObject>) {
    override fun invoke(): List<JSONObject> = synchronized(CrashReportingHelper.crumbBufferFallback) {
        CrashReportingHelper.crumbBufferFallback.toList()
    }
}
