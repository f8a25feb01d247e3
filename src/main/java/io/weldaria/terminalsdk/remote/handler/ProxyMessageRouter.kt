/*
 * Turns each text frame from the proxy WebSocket into an action: the serializer parses it,
 * ProxyMessageType.fromWire maps its wire type, and a `when` sends it to one private handler. Job
 * messages get their replyTo set and, if requested, an ACK sent before RemoteCommandExecutor runs
 * them. Pings are answered with pongs over the same wsClient. ACKs and events go to the optional
 * EventListener, and nothing happens if none was given. Messages that fail to parse or have an
 * unmapped type are logged and dropped.
 */
package io.weldaria.terminalsdk.remote.handler

import io.weldaria.terminalsdk.remote.connection.ProxyConnectionStatus
import io.weldaria.terminalsdk.remote.connection.ProxyWebSocketClient
import io.weldaria.terminalsdk.remote.protocol.ProxyMessageType
import io.weldaria.terminalsdk.remote.protocol.models.ProxyMessage
import io.weldaria.terminalsdk.remote.serialization.ProxyMessageSerializer

import org.json.JSONObject

import timber.log.Timber

/**
 * Routes WebSocket messages to appropriate handlers.
 */
class ProxyMessageRouter(
    private val serializer: ProxyMessageSerializer,
    private val wsClient: ProxyWebSocketClient,
    private val commandExecutor: RemoteCommandExecutor,
    private val eventListener: EventListener? = null
) : ProxyWebSocketClient.Listener {

    /**
     * Listener for proxy events (ACK received, event received).
     */
    interface EventListener {
        fun onAckReceived(replyTo: String?)
        fun onEventReceived(eventType: String, data: Any?)
    }

    override fun onMessage(text: String) {
        // The catch covers parsing and every handler, so an exception thrown by the executor or
        // the listener is logged here and never reaches the WebSocket client's callback.
        try {
            // Parse the message
            val message = serializer.parseMessage(text)
            if (message == null) {
                Timber.w("Failed to parse message: $text")
                return
            }

            // Route based on message type enum
            val msgType = ProxyMessageType.fromWire(message.type)
            if (msgType == null) {
                Timber.w("Unknown message type: ${message.type}")
                return
            }

            Timber.d("Routing ${msgType.wire} message")

            when (msgType) {
                ProxyMessageType.JOB -> handleJob(message)
                ProxyMessageType.PING -> handlePing(message.id)
                ProxyMessageType.PONG -> handlePong()
                ProxyMessageType.ACK -> handleAck(message.replyTo)
                ProxyMessageType.EVENT -> handleEvent(message.data)
            }

        } catch (e: Exception) {
            Timber.e(e, "Error routing message")
        }
    }

    override fun onStatusChanged(
        status: ProxyConnectionStatus
    ) {
        // Status changes need no routing.
    }

    override fun onError(error: Throwable) {
        Timber.e(error, "WebSocket error in router")
    }

    /**
     * Handle job messages from proxy.
     */
    private fun handleJob(
        message: ProxyMessage
    ) {
        val jobData = serializer.parseJobData(message)
            ?: run {
                Timber.w("Failed to parse job data from message")
                return
            }
        // A job without a message id gets an empty replyTo rather than null.
        val originalReplyTo = message.id ?: ""
        jobData.replyTo = originalReplyTo

        // requireAck is nullable, so null counts as false and no ACK is sent.
        if (message.requireAck == true) {
            // The ACK carries the message id, falling back to the job's own messageId when the
            // envelope has none.
            val jobIdForAck = message.id ?: jobData.messageId
            val ack = serializer.buildAckMessage(jobIdForAck)
            // The ACK is sent before the job runs, so it has already gone out even if handleJob
            // throws.
            wsClient.send(ack)
        }

        commandExecutor.handleJob(jobData)
    }

    /**
     * Handle ping messages - respond with pong.
     */
    private fun handlePing(
        id: String?
    ) {
        Timber.d("Ping received, sending pong")
        val pong = serializer.buildPongMessage(id)
        wsClient.send(pong)
    }

    /**
     * Handle pong messages.
     */
    private fun handlePong() {
        Timber.d("Pong received")
        // Pong is informational, no action needed
    }

    /**
     * Handle ACK messages.
     */
    private fun handleAck(replyTo: String?) {
        Timber.d("ACK received for: $replyTo")
        eventListener?.onAckReceived(replyTo)
    }

    /**
     * Handle event messages.
     */
    private fun handleEvent(jsonData: JSONObject?) {
        // org.json's optString returns "" for a missing key, so "unknown" appears only when the
        // data object itself is null; {"payload":1} yields an empty event type.
        val eventType = jsonData?.optString("type") ?: "unknown"
        // opt returns null when "payload" is absent, and that null is passed on to the listener as
        // the event data.
        val eventData = jsonData?.opt("payload")
        Timber.d("Event received: $eventType")
        eventListener?.onEventReceived(eventType, eventData)
    }
}
