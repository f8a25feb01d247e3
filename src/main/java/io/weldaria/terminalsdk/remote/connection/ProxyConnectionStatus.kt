package io.weldaria.terminalsdk.remote.connection

/**
 * State of the proxy WebSocket connection.
 */
enum class ProxyConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    ERROR,
}
