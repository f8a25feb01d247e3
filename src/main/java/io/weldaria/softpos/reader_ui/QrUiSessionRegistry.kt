package io.weldaria.softpos.reader_ui

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the host callbacks of each open QR UI session, keyed by session id, until the session's
 * UI closes.
 */
internal object QrUiSessionRegistry {
    private val sessions = ConcurrentHashMap<String, QrUiCallbacks>()

    /**
     * Registering an existing id replaces its earlier callbacks.
     */
    fun register(sessionId: String, callbacks: QrUiCallbacks) {
        sessions[sessionId] = callbacks
    }

    fun clear(sessionId: String) {
        sessions.remove(sessionId)
    }
}
