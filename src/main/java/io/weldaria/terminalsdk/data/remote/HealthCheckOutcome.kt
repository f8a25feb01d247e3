package io.weldaria.terminalsdk.data.remote

/**
 * Result of a single backend health check.
 */
data class HealthCheckOutcome(
    val isReachable: Boolean,
    val latencyMs: Long?,
    val error: String?
)
