package io.weldaria.terminalsdk.remote.protocol

/**
 * `commandType` of a job's data: a request from the proxy, or the outcome the terminal sends back.
 */
enum class ProxyCommandType(val code: Int) {
    REQUEST(0),
    OUTCOME(1),
}
