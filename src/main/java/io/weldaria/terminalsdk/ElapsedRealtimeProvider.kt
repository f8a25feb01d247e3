/*
 * Supplies milliseconds elapsed since boot, including deep sleep, as a () -> Long function.
 */
package io.weldaria.terminalsdk

import android.os.SystemClock

/** Elapsed-realtime provider: `SystemClock.elapsedRealtime()`. */
internal object ElapsedRealtimeProvider : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
