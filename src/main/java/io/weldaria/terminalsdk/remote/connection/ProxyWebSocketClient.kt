/*
 * Keeps one OkHttp WebSocket open to a proxy room, passes incoming text to a registered Listener
 * and retries after unplanned drops. connect() stores the room and token, resets the retry count
 * and calls openSocket(). openSocket() builds the encoded URL and starts a socket tagged with a
 * new generation number. Callbacks from any socket whose generation is no longer current are
 * ignored, so a replaced socket cannot change shared state. A close or failure without
 * disconnect() leads to attemptReconnect(), which waits on a background thread and reopens with
 * the stored credentials, while disconnect() ends the client for good.
 */
package io.weldaria.terminalsdk.remote.connection

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

/**
 * WebSocket client for the proxy connection mode.
 *
 * URL format: {baseUrl}?room_id={roomId}&token={token}
 */
class ProxyWebSocketClient(
    private val baseUrl: String,
) {
    interface Listener {
        fun onMessage(text: String)
        fun onStatusChanged(status: ProxyConnectionStatus)
        fun onError(error: Throwable)
    }

    /**
     * Written from OkHttp callback threads and the reconnect thread and read by callers, so it is
     * volatile to make the latest value visible.
     */
    @Volatile
    var connectionStatus: ProxyConnectionStatus = ProxyConnectionStatus.DISCONNECTED
        private set

    @Volatile
    private var listener: Listener? = null
    private var socket: WebSocket? = null
    private var roomId: String? = null
    private var token: String? = null
    /**
     * Raised on every openSocket(), and each socket's listener keeps its own value, so events from
     * sockets that were replaced are dropped.
     */
    private val socketGeneration = AtomicInteger(0)
    /**
     * A read timeout of zero turns the timeout off, because the socket may sit idle for long
     * periods, while pings every 30 seconds keep checking the link.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    /**
     * Counts reconnects in a row. With 5 attempts spaced 3000 ms apart, an unreachable proxy
     * reaches ERROR after about 15 seconds of waiting plus connect time.
     */
    private val reconnectAttempts = AtomicInteger(0)
    private val maxReconnectAttempts = 5
    private val reconnectDelayMs = 3_000L

    /**
     * True only during an intended shutdown. It turns close or failure into final states instead
     * of retries, and it stops a pending reconnect thread from reopening.
     */
    private val disconnecting = AtomicBoolean(false)

    // Set once disconnect() has been called; the client cannot be reused afterwards
    private val closed = AtomicBoolean(false)

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun connect(
        roomId: String,
        token: String,
    ) {
        if (closed.get()) {
            Timber.w("Ignoring connect() on a client that has already been disconnected")
            return
        }
        this.roomId = roomId
        this.token = token
        this.disconnecting.set(false)
        // A new connect starts with the full retry budget.
        this.reconnectAttempts.set(0)
        openSocket(roomId, token)
    }

    /**
     * Flags are set before closing, so this socket's onClosed reports DISCONNECTED instead of
     * reconnecting. The listener is cleared only after the DISCONNECTED status has been delivered
     * to it.
     */
    fun disconnect() {
        closed.set(true)
        disconnecting.set(true)
        connected.set(false)
        socket?.close(1000, "Client disconnect")
        socket = null
        updateStatus(ProxyConnectionStatus.DISCONNECTED)
        listener = null
    }

    /**
     * Returns false when there is no socket, when onOpen has not run yet, or when sending throws.
     * Otherwise it returns OkHttp's result, which is false if the message could not be queued.
     */
    fun send(message: String): Boolean {
        val currentSocket = socket ?: return false
        if (!connected.get()) return false
        return try {
            currentSocket.send(message)
        } catch (e: Exception) {
            Timber.e(e, "Failed to send WebSocket message")
            false
        }
    }

    val isConnected: Boolean get() = connected.get()

    private val connected = AtomicBoolean(false)

    private fun openSocket(
        roomId: String,
        token: String,
    ) {
        updateStatus(ProxyConnectionStatus.CONNECTING)

        val url = buildUrl(roomId, token)
        val request = Request.Builder().url(url).build()

        // The previous socket is cancelled before being replaced, and the generation check below
        // makes its later callbacks no-ops.
        socket?.cancel()
        connected.set(false)
        val generation = socketGeneration.incrementAndGet()
        socket =
            client.newWebSocket(
                request,
                object : WebSocketListener() {
                    override fun onOpen(
                        webSocket: WebSocket,
                        response: Response,
                    ) {
                        if (generation != socketGeneration.get()) return
                        Timber.d("WebSocket connected")
                        connected.set(true)
                        // A successful open resets the retry budget, so a later drop gets five
                        // fresh attempts.
                        reconnectAttempts.set(0)
                        updateStatus(ProxyConnectionStatus.CONNECTED)
                    }

                    override fun onMessage(
                        webSocket: WebSocket,
                        text: String,
                    ) {
                        if (generation != socketGeneration.get()) return
                        listener?.onMessage(text)
                    }

                    // Only logs here, because reconnecting or setting a final status waits for
                    // onClosed.
                    override fun onClosing(
                        webSocket: WebSocket,
                        code: Int,
                        reason: String
                    ) {
                        Timber.d("WebSocket closing: code=$code reason=$reason")
                    }

                    override fun onClosed(
                        webSocket: WebSocket,
                        code: Int,
                        reason: String,
                    ) {
                        if (generation != socketGeneration.get()) return
                        Timber.d("WebSocket closed: code=$code reason=$reason")
                        connected.set(false)
                        if (!disconnecting.get()) {
                            attemptReconnect()
                        } else {
                            updateStatus(ProxyConnectionStatus.DISCONNECTED)
                        }
                    }

                    // The listener hears every failure of the current socket, including ones that
                    // will be retried. During shutdown the final status is ERROR, not
                    // DISCONNECTED.
                    override fun onFailure(
                        webSocket: WebSocket,
                        t: Throwable,
                        response: Response?,
                    ) {
                        if (generation != socketGeneration.get()) return
                        Timber.e(t, "WebSocket failure: ${response?.message}")
                        connected.set(false)
                        listener?.onError(t)
                        if (!disconnecting.get()) {
                            attemptReconnect()
                        } else {
                            updateStatus(ProxyConnectionStatus.ERROR)
                        }
                    }
                },
            )
    }

    private fun buildUrl(
        roomId: String,
        token: String,
    ): String {
        // URLEncoder uses form encoding, so a room id "a b&c" becomes "a+b%26c" and cannot break
        // the query string.
        val encodedRoom = URLEncoder.encode(roomId, "UTF-8")
        val encodedToken = URLEncoder.encode(token, "UTF-8")
        return "$baseUrl?room_id=$encodedRoom&token=$encodedToken"
    }

    /**
     * Calls 1 through 5 in a row set RECONNECTING and schedule a retry, and call 6 sets ERROR and
     * stops.
     */
    private fun attemptReconnect() {
        val attempts = reconnectAttempts.incrementAndGet()
        if (attempts > maxReconnectAttempts) {
            Timber.e("Max reconnection attempts ($maxReconnectAttempts) reached")
            updateStatus(ProxyConnectionStatus.ERROR)
            return
        }

        Timber.d("Attempting reconnect ($attempts/$maxReconnectAttempts) in ${reconnectDelayMs}ms")
        updateStatus(ProxyConnectionStatus.RECONNECTING)

        // Schedule reconnect on a separate thread after the delay
        Thread {
            try {
                Thread.sleep(reconnectDelayMs)
            } catch (_: InterruptedException) {
                Timber.d("Reconnect sleep interrupted")
                return@Thread
            }
            // Checked again after the sleep, so a disconnect() during the delay keeps the socket
            // from reopening.
            if (disconnecting.get()) return@Thread
            val r = roomId ?: return@Thread
            val t = token ?: return@Thread
            openSocket(r, t)
        }.start()
    }

    /**
     * The listener runs on whichever thread changed the status: an OkHttp callback thread, the
     * reconnect thread or the caller's thread.
     */
    private fun updateStatus(status: ProxyConnectionStatus) {
        connectionStatus = status
        listener?.onStatusChanged(status)
    }
}
