package com.obvoria.kwicknfc

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

// Per-command flood detector for REQ_UNSUPPORTED. Pure JVM (no Android deps). Collapses repeats
// of one unknown cmd into one REQ_UNSUPPORTED per 60 s window, a REQ_UNSUPPORTED_SUMMARY when a
// window with repeats rolls over, and a flood flag at most once per cmd per day when a window
// exceeds the threshold.
class UnsupportedTracker(private val floodThreshold: Int = 100) {

    data class Decision(val event: String?, val detail: String, val flood: Boolean)

    private class Window(var startMs: Long, var count: Int)

    private val windows = HashMap<String, Window>()
    private val floodDay = HashMap<String, String>() // cmd -> day key (yyyyMMdd) last flagged

    @Synchronized
    fun record(cmd: String, nowMs: Long): Decision {
        val w = windows[cmd]
        /**
         * A window rolls over once 60 s or more have passed since its start. The first hit of the
         * new window reports the old one. Example: 5 hits, then a hit 61 s later, gives SUMMARY
         * count=5.
         */
        if (w == null || nowMs - w.startMs >= WINDOW_MS) {
            windows[cmd] = Window(nowMs, 1)
            val event = if (w == null || w.count <= 1) "REQ_UNSUPPORTED" else "REQ_UNSUPPORTED_SUMMARY"
            val detail = if (w == null || w.count <= 1) "cmd=$cmd" else "cmd=$cmd count=${w.count} window=60s"
            return Decision(event, detail, flood = false)
        }
        w.count++
        var flood = false
        /**
         * The == test fires only on the 101st hit at the default threshold, so it flags at most
         * once per window.
         */
        if (w.count == floodThreshold + 1) {
            // The day key uses the JVM default time zone, so the once-per-day limit follows local
            // midnight.
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(nowMs))
            if (floodDay[cmd] != day) { floodDay[cmd] = day; flood = true }
        }
        return Decision(null, "", flood)
    }

    private companion object {
        const val WINDOW_MS = 60_000L
    }
}
