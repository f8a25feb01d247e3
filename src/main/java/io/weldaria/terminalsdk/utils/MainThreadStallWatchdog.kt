package io.weldaria.terminalsdk.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Detects when the main thread stops answering for ~5s, reports it with the main thread's
 * stack trace to the crash reporter and leaves breadcrumbs describing the stall history.
 *
 * Design:
 *  - A watchdog thread posts a tiny ack runnable to the main looper every [SLEEP_MS].
 *  - If the main thread hasn't acknowledged for ≥[STALL_THRESHOLD_MS], the stall is opened:
 *    if the watchdog's own sleep overran by ≥[CONFIRM_TIMEOUT_MS] and the main looper still
 *    answers a ping (within [PING_TIMEOUT_MS]), the stall is dismissed as a suspension
 *    artifact; otherwise it's reported once with the main thread's stack.
 *  - While the stall stays open, only breadcrumbs are left (ongoing + resolved).
 *  - At most [MAX_STALL_REPORTS] stalls are sent as events per process.
 */
@Suppress("MagicNumber")
internal object MainThreadStallWatchdog {

    private const val STALL_THRESHOLD_MS = 5_000L
    private const val SLEEP_MS = 1_000L
    private const val CONFIRM_TIMEOUT_MS = 2_000L
    private const val PING_TIMEOUT_MS = 1_000L
    private const val ONGOING_LOG_MS = 10_000L
    private const val MAX_STALL_REPORTS = 10

    private val running = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())
    private val lastAckMillis = AtomicLong(0)
    /**
     * Only the watchdog thread touches this, so it is a plain var.
     */
    private var stallReportCount = 0

    fun start() {
        // Repeated calls are no-ops, so at most one watchdog thread runs.
        if (!running.compareAndSet(false, true)) return
        // Seeding the ack time keeps the first poll from seeing a false stall.
        lastAckMillis.set(SystemClock.uptimeMillis())
        Thread(::watch, "weldaria-anr-watchdog").apply {
            // As a daemon, this thread never keeps the process alive.
            isDaemon = true
            start()
        }
    }

    @Suppress("LoopWithTooManyJumpStatements")
    private fun watch() {
        var stallStartUptime = 0L
        var lastOngoingReportUptime = 0L
        var openStall = false
        while (true) {
            try {
                handler.post(::acknowledge)
                val sleepStartUptime = SystemClock.uptimeMillis()
                Thread.sleep(SLEEP_MS)
                val now = SystemClock.uptimeMillis()
                val sleptMs = now - sleepStartUptime
                val ackAgeMs = now - lastAckMillis.get()
                if (ackAgeMs < STALL_THRESHOLD_MS) {
                    if (openStall) {
                        openStall = false
                        addBreadcrumb(
                            message = "main-thread-stall resolved after ${now - stallStartUptime}ms",
                            level = "WARNING",
                        )
                    }
                    continue
                }
                if (!openStall) {
                    // An overrun of at least CONFIRM_TIMEOUT_MS means the watchdog itself was
                    // paused, so the ack gap may not be the main thread's fault. Sleeping 3_200ms
                    // gives an overrun of 2_200. This check runs only when a stall would open.
                    if (sleptMs - SLEEP_MS >= CONFIRM_TIMEOUT_MS && awaitMainLooperResponsive()) {
                        addBreadcrumb(
                            message = "main-thread-stall dismissed (suspension artifact: poll slept" +
                                " ${sleptMs}ms, ack gap ${ackAgeMs}ms)",
                            level = "INFO",
                        )
                        continue
                    }
                    // The stall is dated from the last ack, not from detection: last ack at
                    // 100_000 and now 105_200 give a start of 100_000.
                    stallStartUptime = now - ackAgeMs
                    openStall = true
                    reportStall(ackAgeMs)
                    lastOngoingReportUptime = now
                    continue
                }
                if (now - lastOngoingReportUptime >= ONGOING_LOG_MS) {
                    addBreadcrumb(
                        message = "main-thread-stall ongoing ${now - stallStartUptime}ms",
                        level = "ERROR",
                    )
                    lastOngoingReportUptime = now
                }
            } catch (_: InterruptedException) {
                return
            } catch (_: Throwable) {
                // Any other failure is swallowed so monitoring continues.
                continue
            }
        }
    }

    private fun acknowledge() {
        lastAckMillis.set(SystemClock.uptimeMillis())
    }

    /** Pings the main looper; true if it answers within [PING_TIMEOUT_MS] or the wait is interrupted. */
    private fun awaitMainLooperResponsive(): Boolean {
        val latch = CountDownLatch(1)
        val posted = runCatching { handler.post { ackMainLooper(latch) } }.getOrDefault(false)
        // If the post fails, the looper is treated as stalled.
        if (!posted) return false
        return try {
            latch.await(PING_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
            true
        }
    }

    private fun ackMainLooper(latch: CountDownLatch) {
        // A successful ping also refreshes lastAckMillis, so the next poll sees a fresh ack.
        acknowledge()
        latch.countDown()
    }

    private fun reportStall(durationMs: Long) {
        runCatching {
            val mainThread = Looper.getMainLooper().thread
            val frames = mainThread.stackTrace.take(24)
            val stackText = frames.joinToString("\n") {
                "  at ${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})"
            }
            addBreadcrumb(
                message = "main-thread-stall detected >${durationMs}ms",
                level = "ERROR",
            )
            // The breadcrumb is always left, but events stop after MAX_STALL_REPORTS. The return
            // exits reportStall.
            if (stallReportCount >= MAX_STALL_REPORTS) return
            stallReportCount += 1
            CrashReportingHelper.captureMessage(
                "anr: main thread blocked >${STALL_THRESHOLD_MS}ms",
                "ERROR",
                mapOf(
                    "stalled_ms" to durationMs.toString(),
                    "tier" to "detected",
                    "main_thread_state" to mainThread.state.name,
                    "main_thread_stack" to stackText,
                    "main_thread_culprit" to culpritOf(frames),
                ),
            )
        }
    }

    private val ignoredPackagePrefixes = listOf(
        "java.", "javax.", "jdk.", "sun.",
        "dalvik.", "android.", "com.android.",
        "kotlin.", "kotlinx.coroutines.",
    )

    private fun culpritOf(frames: List<StackTraceElement>): String {
        // If every frame is from a framework package, the top frame is used. An empty stack gives
        // "unknown".
        val culprit = frames.firstOrNull { ignoredPackagePrefixes.none { p -> it.className.startsWith(p) } }
            ?: frames.firstOrNull()
            ?: return "unknown"
        return "${culprit.className}.${culprit.methodName}:${culprit.lineNumber}"
    }

    private fun addBreadcrumb(message: String, level: String) {
        runCatching { CrashReportingHelper.addBreadcrumb("anr", message, level) }
    }
}
