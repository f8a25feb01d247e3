/*
 * Records whether a named data center is reachable, with optional latency and error values.
 */
package io.weldaria.terminalsdk.data.dto

data class DataCenterStatus(
    val name: String,
    val isReachable: Boolean,
    val latencyMs: Long?,
    val error: String?
)
