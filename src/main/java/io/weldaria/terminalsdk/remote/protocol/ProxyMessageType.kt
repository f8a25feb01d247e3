package io.weldaria.terminalsdk.remote.protocol

/**
 * Type of a proxy WebSocket message; [wire] is the `type` string it carries.
 */
enum class ProxyMessageType(val wire: String) {
    JOB("job"),
    PING("ping"),
    PONG("pong"),
    ACK("ack"),
    EVENT("event");

    companion object {
        /** The type with this wire name, or null for an unknown one. */
        fun fromWire(wire: String): ProxyMessageType? = entries.firstOrNull { it.wire == wire }
    }
}
