package com.obvoria.kwicknfc

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends the last day of the event log to the KwickNFC home host (the host CallHome reports to),
 * tagged with the device id and the reason, e.g. "flood" when gateService sees a flood of
 * unsupported commands. Runs on its own thread; the outcome is written to the event log.
 */
object LogPush {
    private val LOG_PUSH_URL get() = HomeHost.url("log.php")
    private const val TIMEOUT_MS = 15_000

    fun push(context: Context, reason: String) {
        val appContext = context.applicationContext ?: context
        Thread {
            try {
                val sn = DeviceIdManager.getShortDeviceId(appContext)
                val body = EventLog.read(1).toByteArray()
                val url = URL(
                    LOG_PUSH_URL + "?sn=" + URLEncoder.encode(sn, "UTF-8") +
                        "&reason=" + URLEncoder.encode(reason, "UTF-8")
                )
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                conn.setFixedLengthStreamingMode(body.size)
                try {
                    conn.outputStream.use { it.write(body) }
                    EventLog.log("LOG_PUSH", "reason=$reason bytes=${body.size} code=${conn.responseCode}")
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                EventLog.log("LOG_PUSH_FAIL", "reason=$reason ${EventLog.safe(e)}")
            }
        }.start()
    }
}
