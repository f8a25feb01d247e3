package io.weldaria.terminalsdk.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent JSON-encoded in the "Connection-Info" header by NetworkSelectionInterceptor.
 */
@Serializable
internal data class ConnectionInfo(
    @SerialName("network_configuration")
    val networkConfiguration: ConnectionInfoNetworkConfiguration,
    val connection: ConnectionDetails? = null,
    val battery: BatteryDetails? = null,
)

/**
 * The transport that carried the request ("sim", "wifi", ...) and the capabilities of its network.
 */
@Serializable
internal data class ConnectionDetails(
    val transport: String,
    @SerialName("signal_strength")
    val signalStrength: Int? = null,
    @SerialName("upstream_kbps")
    val upstreamKbps: Int,
    @SerialName("downstream_kbps")
    val downstreamKbps: Int,
    val description: String,
)

@Serializable
internal data class BatteryDetails(
    @SerialName("is_charging")
    val isCharging: Boolean,
    /** Remaining capacity in percent. */
    val level: Int,
)

/**
 * The wire form of [io.weldaria.terminalsdk.NetworkConfiguration]; see
 * ConnectionInfoNetworkConfigurationBind for the serial names.
 */
@Serializable
internal enum class ConnectionInfoNetworkConfiguration {
    @SerialName("default")
    DEFAULT,

    @SerialName("sim_preferred")
    SIM_PREFERRED,

    @SerialName("sim_only")
    SIM_ONLY,
}
