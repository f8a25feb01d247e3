package io.weldaria.terminalsdk.remote.manager

import android.content.Context
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.TerminalGetWebsocketConnectionDto
import io.weldaria.terminalsdk.listeners.GetWebsocketConnectionListener
import io.weldaria.terminalsdk.listeners.failures.GetWebsocketConnectionFailure
import io.weldaria.terminalsdk.remote.connection.ProxyConnectionStatus
import io.weldaria.terminalsdk.remote.connection.ProxyWebSocketClient
import io.weldaria.terminalsdk.remote.handler.ProxyMessageRouter
import io.weldaria.terminalsdk.remote.handler.RemoteCommandExecutor
import io.weldaria.terminalsdk.remote.idempotency.IdempotencyManager
import io.weldaria.terminalsdk.remote.serialization.ProxyMessageSerializer
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

/**
 * Enables remote command execution over a WebSocket proxy connection.
 *
 * The manager owns one WebSocket proxy client at a time. If [enableRemote] is
 * called again while remote is enabled, the previous connection is closed
 * before the new one starts.
 *
 * @param terminal Terminal object used to execute local SDK operations.
 * @param baseWsUrl WebSocket base URL, for example `wss://proxy.example/ws`.
 * @param context Optional Android context used for idempotency persistence.
 */
class RemoteCommandManager(
    private val terminal: Terminal,
    private val baseWsUrl: String,
    context: Context? = null
) {

    private var router: ProxyMessageRouter? = null
    /**
     * Volatile because isRemoteEnabled and enableRemote read it without taking the lock.
     */
    @Volatile private var enabled: Boolean = false
    private val serializer = ProxyMessageSerializer()
    private var client: ProxyWebSocketClient? = null
    private var executor: RemoteCommandExecutor? = null
    private var listener: RemoteCommandListener? = null
    private val idempotencyManager: IdempotencyManager? = context?.let { IdempotencyManager(it) }
    private val lock = Any()
    /**
     * Generation counter. Every enable and disable increments it, so callbacks captured with an
     * older value see a mismatch and are dropped.
     */
    private var sessionId: Int = 0

    /** Returns true when remote command handling is currently active. */
    val isRemoteEnabled: Boolean
        get() = enabled

    /** Returns the latest WebSocket connection status observed by the client. */
    val connectionStatus: ProxyConnectionStatus
        get() = synchronized(lock) { client }?.connectionStatus ?: ProxyConnectionStatus.DISCONNECTED

    /**
     * Starts remote command handling for the configured terminal.
     *
     * @param listener Receives connection status changes, remote events, and
     * asynchronous WebSocket/setup errors on the main thread.
     */
    fun enableRemote(listener: RemoteCommandListener) {
        if (enabled) {
            Timber.w("Remote is already enabled, disabling first")
            disableRemote()
        }

        val session = synchronized(lock) {
            this.listener = listener
            // Incrementing here also supersedes a credential request that is still pending. That
            // request never set enabled, so the check above would not have disabled it.
            ++sessionId
        }

        terminal.getWebsocketConnection(object : GetWebsocketConnectionListener {
            override fun onGetWebsocketConnectionSuccess(response: TerminalGetWebsocketConnectionDto) {
                startWebSocket(response.roomId, response.token, listener, session)
            }

            override fun onGetWebsocketConnectionFailure(error: GetWebsocketConnectionFailure) {
                // A failure for a superseded session must not report ERROR to the listener of the
                // newer session.
                if (!isSessionCurrent(session)) {
                    Timber.d("Discarding WebSocket credential failure: session $session was superseded")
                    return
                }
                Timber.e("Failed to get WebSocket connection: $error")
                runOnMainThread {
                    listener.onError(RuntimeException("Failed to get WebSocket credentials: $error"))
                    listener.onStatusChanged(ProxyConnectionStatus.ERROR)
                }
            }
        })
    }

    /**
     * Stops remote command handling and closes the active WebSocket connection.
     * Listener notifications are delivered on the main thread when a listener
     * was attached.
     */
    fun disableRemote() {
        val previousListener: RemoteCommandListener?
        val previousClient: ProxyWebSocketClient?

        synchronized(lock) {
            // Incrementing before the old client is disconnected makes its late frames and status
            // callbacks fail isSessionActive.
            ++sessionId
            enabled = false
            previousListener = listener
            previousClient = client
            client = null
            router = null
            executor = null
            listener = null
        }

        // Disconnect and notification run outside the lock. Client callbacks take the same lock
        // through isSessionActive, and listener code runs on the main thread.
        previousClient?.disconnect()

        // Nothing is reported when no listener was attached, for example when disabling twice.
        previousListener?.let {
            runOnMainThread {
                it.onStatusChanged(ProxyConnectionStatus.DISCONNECTED)
            }
        }

        Timber.d("Remote disabled")
    }

    private fun isSessionCurrent(session: Int): Boolean =
        synchronized(lock) { sessionId == session }

    /**
     * Checks whether the client may still affect the active session. After an
     * old client has been closed, its queued frames and status callbacks must
     * not update the shared router/executor state.
     */
    private fun isSessionActive(session: Int, expectedClient: ProxyWebSocketClient): Boolean =
        synchronized(lock) {
            enabled && sessionId == session && client === expectedClient
        }

    private fun startWebSocket(roomId: String, token: String, listener: RemoteCommandListener, session: Int) {
        if (!isSessionCurrent(session)) {
            Timber.d("Discarding WebSocket credentials: session $session was superseded")
            return
        }

        val wsClient = ProxyWebSocketClient(baseWsUrl)
        idempotencyManager?.cleanupOldData()

        // The executor gets the same liveness check, so it can tell whether its session has since
        // been disabled or replaced.
        val executor = RemoteCommandExecutor(terminal, wsClient, serializer, listener, idempotencyManager) {
            isSessionActive(session, wsClient)
        }

        val router = ProxyMessageRouter(serializer, wsClient, executor, object : ProxyMessageRouter.EventListener {
            override fun onEventReceived(eventType: String, data: Any?) {
                runOnMainThread {
                    listener.onEventReceived(eventType, data)
                }
            }
            override fun onAckReceived(replyTo: String?) {
                Timber.d("ACK received for: $replyTo")
            }
        })

        wsClient.setListener(object : ProxyWebSocketClient.Listener {
            override fun onMessage(text: String) {
                if (!isSessionActive(session, wsClient)) {
                    Timber.w("Dropping inbound frame: session $session is no longer active")
                    return
                }
                router.onMessage(text)
            }

            override fun onStatusChanged(status: ProxyConnectionStatus) {
                if (!isSessionActive(session, wsClient)) {
                    return
                }
                Timber.d("WebSocket status: $status")
                runOnMainThread {
                    listener.onStatusChanged(status)
                }
            }

            override fun onError(error: Throwable) {
                if (!isSessionActive(session, wsClient)) {
                    return
                }
                Timber.e(error, "WebSocket error")
                runOnMainThread {
                    listener.onError(error)
                }
            }
        })

        // Re-checks the session under the lock, because disableRemote or another enableRemote may
        // have run since the check at the top. Installing all three objects and setting enabled in
        // one block keeps another thread from seeing a partial session.
        val enabledForSession = synchronized(lock) {
            if (sessionId != session) {
                false
            } else {
                this.client = wsClient
                this.router = router
                this.executor = executor
                enabled = true
                true
            }
        }

        if (!enabledForSession) {
            Timber.d("Abandoning WebSocket setup: session $session was superseded")
            return
        }

        // Connects only after the client is installed. Otherwise its first status changes and
        // frames would fail isSessionActive and be dropped.
        wsClient.connect(roomId, token)
        Timber.d("Remote enabled, connecting to WebSocket (roomId=$roomId)")
    }
}
