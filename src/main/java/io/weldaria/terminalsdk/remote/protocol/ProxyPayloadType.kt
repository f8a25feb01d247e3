package io.weldaria.terminalsdk.remote.protocol

/**
 * `payloadType` of a job payload: a request from the proxy, or the result the terminal sends back.
 */
enum class ProxyPayloadType(val code: Int) {
    REQUEST(0),
    RESULT(1),
}
