/*
 * Tracker turns SDK analytics calls for events, screens, errors, the user and the terminal into
 * LogRecord objects and hands each one to a sink set by initialize. Every public method does
 * nothing unless the enabled flag is set. Each one builds a string map and passes it to emit,
 * which adds process uptime, drops null values, stamps an id and a local timestamp, and sends the
 * record to the sink. Any throwable is only logged through Timber. That includes the one from
 * reading logSink before initialize has run.
 */
package io.weldaria.terminalsdk.utils

import android.os.Process
import android.os.SystemClock
import io.weldaria.terminalsdk.data.dto.LogRecord
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.UUID
import timber.log.Timber

internal object Tracker {
    private lateinit var logSink: (LogRecord) -> Unit

    /**
     * Read once, when the object is first used, so later changes to LoggerEnabler are not seen
     * here.
     */
    private val enabled = LoggerEnabler.enableLogs

    fun initialize(addLog: (LogRecord) -> Unit) {
        logSink = addLog
    }

    fun event(event: String, setMappedData: Map<String, String>) {
        if (enabled) {
            try {
                emit(event, "Event", setMappedData)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }

    fun screen(screenTitle: String, setMappedData: Map<String, String>? = null) {
        if (enabled) {
            try {
                // Milliseconds since the process started, e.g. 120000 − 100000 gives "20000". This
                // value replaces the one emit computes, because emit's putAll overwrites the same
                // key.
                val map = mutableMapOf("application_uptime" to (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())
                setMappedData?.let { map.putAll(it) }
                emit(screenTitle, "Screen", map)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }

    fun error(error: String, setMappedData: Map<String, String>? = null) {
        if (enabled) {
            try {
                val map = mutableMapOf("application_uptime" to (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())
                setMappedData?.let { map.putAll(it) }
                emit(error, "Error", map)
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }

    /**
     * The whole map is flattened with toString, e.g. "{application_uptime=20000, user_name=Ali}".
     * The timestamp is formatted to microseconds in the device's time zone.
     */
    private fun emit(event: String, category: String, mappedData: Map<String, String?>?){
        val map = mutableMapOf("application_uptime" to (SystemClock.uptimeMillis() - Process.getStartUptimeMillis()).toString())
        // Entries with null values are dropped
        mappedData?.let { data ->
            val filtered = LinkedHashMap<String, String>()
            for ((key, value) in data) {
                if (value != null) filtered[key] = value
            }
            map.putAll(filtered)
        }

        val record = LogRecord(
            UUID.randomUUID().toString(),
            event,
            map.toString(),
            category,
            DateTimeFormatter
                .ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS")
                .withZone(ZoneId.systemDefault())
                .format(Instant.now())
        )
        // Throws if initialize was never called; every caller catches it.
        logSink(record)
    }

    fun setUser(sharedPreferences: TerminalSharedPreferences) {
        if (enabled) {
            try {
                // If either preference is null, emit leaves that key out of the record.
                emit("set_user", "User", mapOf("user_name" to sharedPreferences.activeUserName, "user_mobile" to sharedPreferences.activeUserMobile))
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }

    fun setTerminal(sharedPreferences: TerminalSharedPreferences) {
        if (enabled) {
            try {
                emit("set_terminal", "Terminal", mapOf("merchant_name_en" to sharedPreferences.activeUserName))
            } catch (e: Throwable) {
                Timber.d(e)
            }
        }
    }
}
