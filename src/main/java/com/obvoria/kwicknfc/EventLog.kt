/*
 * Writes timestamped event lines to one file per day, mirrors each line to logcat, and reads the
 * files back for sharing or in-app viewing. init must run first: until it sets dir, log reaches
 * only logcat and the read functions return placeholder results. One lock guards dir, the
 * daily-cap marker and both SimpleDateFormat instances, which are not thread-safe.
 * logPreviousExits and rememberPosServerIp keep their progress in a private SharedPreferences
 * file, so each exit record or address change is logged once.
 */
package com.obvoria.kwicknfc

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Persistent diagnostic log. Plain-text file in filesDir/logs, one file per day, pruned to the
 * last [KEEP_DAYS]. Written synchronously (appendText opens, writes, closes) so a process death
 * loses at most the line in flight.
 */
object EventLog {

    private const val TAG = "EventLog"
    private const val DIR = "logs"
    private const val KEEP_DAYS = 7
    /**
     * Once a day's file reaches 2 MiB, log writes one LOG_CAP marker and drops further lines for
     * that day.
     */
    private const val MAX_BYTES_PER_DAY = 2L * 1024 * 1024
    private const val PREFS = "event_log"
    private const val KEY_LAST_EXIT_TS = "last_exit_ts"
    private const val KEY_POS_IP = "pos_server_ip"

    private val lock = Any()
    private var dir: File? = null
    /**
     * Holds the yyyyMMdd day whose LOG_CAP marker is already written, so the marker appears once
     * per day; it is not persisted, so a restart on the same day can write it again.
     */
    private var capNoted = ""
    /**
     * SimpleDateFormat is not thread-safe, so every use of dayFmt and tsFmt runs inside
     * synchronized(lock).
     */
    private val dayFmt = SimpleDateFormat("yyyyMMdd", Locale.US)
    private val tsFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * Words that mark a log line as a likely problem. Installer PACKAGE_UPDATED and
     * installPackageLI PREV_EXIT lines are not flagged.
     */
    private val PROBLEM_WORDS = listOf(
        "FAIL", "ERROR", "EXCEPTION", "TIMEOUT", "timeout", "DENIED", "BLOCKED", "REJECTED",
        "READER_CLOSED", "PREV_EXIT", "TRIM_MEMORY", "TASK_REMOVED", "SERVICE_DESTROY",
        "connected=false", "code=100000"
    )

    fun init(context: Context) {
        synchronized(lock) {
            // A repeated call returns here, so pruning happens only on the first init of the
            // process.
            if (dir != null) return
            val d = File(context.filesDir, DIR)
            d.mkdirs()
            dir = d
        }
        // Runs outside the lock; prune takes the lock itself only to read dir.
        prune()
    }

    fun log(event: String, detail: String = "") {
        val line = buildString {
            // The pid lets lines from different process lifetimes be told apart within the same
            // file.
            synchronized(lock) { append(tsFmt.format(Date())) }
            append(" [").append(Process.myPid()).append("] ")
            append(event)
            // Newlines are flattened so each event stays one line, which readLinesNewestFirst and
            // isProblemLine rely on.
            if (detail.isNotEmpty()) append(' ').append(detail.replace('\n', ' '))
            append('\n')
        }
        // Mirror to logcat for when the app is alive and adb is available.
        Log.i(TAG, line.trimEnd())
        try {
            synchronized(lock) {
                // Before init, the line has gone only to logcat and is not stored.
                val d = dir ?: return
                val day = dayFmt.format(Date())
                val file = File(d, "$FILE_PREFIX$day.log")
                // The size check happens before appending, so a file can pass the cap by up to one
                // line plus the marker; at 2,097,151 bytes the next line is still written.
                if (file.length() >= MAX_BYTES_PER_DAY) {
                    if (capNoted != day) {
                        capNoted = day
                        file.appendText("${tsFmt.format(Date())} LOG_CAP reached $MAX_BYTES_PER_DAY bytes, dropping until tomorrow\n")
                    }
                    return
                }
                file.appendText(line)
            }
        } catch (e: Exception) {
            // Write failures such as a full disk are swallowed and reported only to logcat, so
            // callers never see an exception.
            Log.e(TAG, "write failed: ${e.message}")
        }
    }

    /**
     * Concatenates the newest files, oldest first, each under a header with its name and size.
     */
    fun read(days: Int): String {
        val d = synchronized(lock) { dir } ?: return "log not initialized\n"
        // days is clamped, so 0 or a negative value reads one file and 30 reads at most seven.
        val files = logFiles(d).takeLast(days.coerceIn(1, KEEP_DAYS))
        if (files.isEmpty()) return "no log files\n"
        return buildString {
            for (f in files) {
                append("===== ").append(f.name).append(" (").append(f.length()).append(" bytes) =====\n")
                append(f.readText())
            }
        }
    }

    /** All log lines from the newest [days] files, newest lines first, as a list for in-app viewing. */
    fun readLinesNewestFirst(days: Int, maxLines: Int = 3000): List<String> {
        val d = synchronized(lock) { dir } ?: return emptyList()
        val out = ArrayList<String>()
        // Walks files newest first and each file's lines from the end, skipping unreadable files
        // and blank lines; maxLines counts across all files.
        for (f in logFiles(d).takeLast(days.coerceIn(1, KEEP_DAYS)).asReversed()) {
            val lines = try { f.readLines() } catch (e: Exception) { emptyList<String>() }
            for (i in lines.indices.reversed()) {
                val l = lines[i]
                if (l.isBlank()) continue
                out.add(l)
                if (out.size >= maxLines) return out
            }
        }
        return out
    }

    /** Whether a log line is a likely problem. */
    fun isProblemLine(line: String): Boolean {
        // Matching is case-sensitive substring search, so "TIMEOUT" and "timeout" match but
        // "Timeout" does not.
        if (PROBLEM_WORDS.none { line.contains(it) }) return false
        // A PREV_EXIT line caused by a package install or update is treated as informational.
        if (line.contains("PREV_EXIT") && (line.contains("installPackageLI") || line.contains("PACKAGE_UPDATED"))) return false
        return true
    }

    private const val FILE_PREFIX = "kwicknfc-"

    /**
     * listFiles returns null when the directory cannot be listed, giving an empty list; sorting by
     * name is date order because every name is the fixed prefix plus yyyyMMdd.
     */
    private fun logFiles(d: File): List<File> =
        (d.listFiles { f -> f.name.startsWith(FILE_PREFIX) && f.name.endsWith(".log") }
            ?: emptyArray()).sortedBy { it.name }

    private fun prune() {
        val d = synchronized(lock) { dir } ?: return
        val files = logFiles(d)
        // Counts files, not calendar days: with nine files the two oldest are deleted and the
        // newest seven remain.
        if (files.size > KEEP_DAYS) files.dropLast(KEEP_DAYS).forEach { it.delete() }
    }

    /**
     * Reads the OS record of how this app's previous processes died (Android 11+) and logs the
     * ones newer than the last seen timestamp.
     */
    fun logPreviousExits(context: Context) {
        if (Build.VERSION.SDK_INT < 30) {
            log("EXIT_INFO", "unavailable below Android 11 (sdk=${Build.VERSION.SDK_INT})")
            return
        }
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val lastSeen = prefs.getLong(KEY_LAST_EXIT_TS, 0L)
            // Pid 0 requests records for every process of the package, limited to the ten most
            // recent.
            val exits = am.getHistoricalProcessExitReasons(context.packageName, 0, 10)
            // Only records newer than the stored timestamp are logged, oldest first.
            for (e in exits.filter { it.timestamp > lastSeen }.sortedBy { it.timestamp }) {
                log(
                    "PREV_EXIT",
                    "at=${synchronized(lock) { tsFmt.format(Date(e.timestamp)) }} pid=${e.pid} reason=${exitReasonName(e.reason)} " +
                        "importance=${e.importance} status=${e.status} pss=${e.pss}kB desc=${e.description ?: ""}"
                )
            }
            // Stores the newest logged timestamp so the next start skips these records; with
            // nothing new the stored value is left as it is.
            exits.filter { it.timestamp > lastSeen }.maxOfOrNull { it.timestamp }
                ?.let { prefs.edit().putLong(KEY_LAST_EXIT_TS, it).apply() }
        } catch (e: Exception) {
            log("EXIT_INFO", "error ${e.message}")
        }
    }

    /**
     * Codes not listed render as "reason_" plus the number.
     */
    private fun exitReasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_ANR -> "ANR"
        ApplicationExitInfo.REASON_CRASH -> "CRASH"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
        ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
        ApplicationExitInfo.REASON_FREEZER -> "FREEZER"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
        ApplicationExitInfo.REASON_OTHER -> "OTHER"
        ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE -> "PACKAGE_STATE_CHANGE"
        ApplicationExitInfo.REASON_PACKAGE_UPDATED -> "PACKAGE_UPDATED"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE"
        ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
        ApplicationExitInfo.REASON_UNKNOWN -> "UNKNOWN"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED"
        ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED"
        else -> "reason_$reason"
    }

    /** State snapshot: battery exemption, overlay, SDK, terminal, session, versions. */
    fun logState(context: Context, why: String) {
        // null, logged as "null", means the query threw, which is distinct from false.
        val batteryExempt = try {
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(context.packageName)
        } catch (e: Exception) { null }
        val overlay = try { Settings.canDrawOverlays(context) } catch (e: Exception) { null }
        val sdkReady = SDKManager.hasSDK()
        val terminal = TerminalManager.getTerminal() != null
        val loggedIn = UserSessionManager.getUserUUID(context) != null
        log(
            "STATE",
            "why=$why batteryExempt=$batteryExempt overlay=$overlay sdk=$sdkReady terminal=$terminal " +
                "loggedIn=$loggedIn app=1.3.10 android=${Build.VERSION.RELEASE} " +
                "model=${Build.MANUFACTURER} ${Build.MODEL}"
        )
    }

    /** Masks 12 to 19 digit runs (card numbers) and caps the text at 200 characters. */
    fun safe(obj: Any?): String {
        val s = obj?.toString() ?: "null"
        // Masking runs before truncation, so "id 1234567890123" becomes "id <masked>" even when
        // the digits would have crossed the 200-character limit.
        return s.replace(Regex("\\d{12,19}"), "<masked>").take(200)
    }

    /**
     * Remembers the last non-loopback POS server address. Stored in prefs and logged only when
     * it changes.
     */
    fun posServerIp(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_POS_IP, null)

    fun rememberPosServerIp(context: Context, ip: String) {
        // Loopback addresses are ignored, so they never replace a stored real address.
        if (isLoopback(ip)) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val previous = prefs.getString(KEY_POS_IP, null)
        // Unchanged addresses write nothing, keeping the log to one POS_IP line per change.
        if (previous != ip) {
            prefs.edit().putString(KEY_POS_IP, ip).apply()
            log("POS_IP", "learned $ip (was ${previous ?: "none"})")
        }
    }

    fun isLoopback(ip: String): Boolean =
        ip == "127.0.0.1" || ip == "::1" || ip == "0:0:0:0:0:0:0:1" || ip.startsWith("::ffff:127.")

    /** Builds a share intent for the last [days] of the log via FileProvider. */
    fun shareIntent(context: Context, days: Int = 3): Intent {
        // The same cache file is overwritten on every share.
        val out = File(context.cacheDir, "kwicknfc-log-share.txt")
        out.writeText(read(days))
        // getUriForFile throws IllegalArgumentException unless this authority has a FileProvider
        // whose paths cover cacheDir.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "KwickNFC log ${Build.MODEL} v1.3.10")
            // Lets the receiving app read the content URI without its own storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return Intent.createChooser(send, "Share KwickNFC log")
    }
}
