/*
 * An OkHttp interceptor that, under SIM_ONLY, refuses to send a request unless some network has
 * both a cellular transport and internet capability. It then tags every request with two headers:
 * the configuration name and a JSON-encoded ConnectionInfo. That ConnectionInfo combines the
 * configuration, details of the network carrying the call, and battery state. connectionDetails
 * picks that network, while hasUsableNetwork and isNetworkUsable do the SIM_ONLY check.
 */
package io.weldaria.terminalsdk.data.remote

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import io.weldaria.terminalsdk.NetworkConfiguration
import io.weldaria.terminalsdk.utils.NetworkConfigurationManager
import io.weldaria.terminalsdk.utils.SimOnlyNetworkUnavailableException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Response

class NetworkSelectionInterceptor(
    private val context: Context,
    private val configuration: NetworkConfiguration
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Only SIM_ONLY is checked; throwing here aborts the call before any headers are built or
        // the request is sent.
        if (configuration == NetworkConfiguration.SIM_ONLY && !hasUsableNetwork()) {
            throw SimOnlyNetworkUnavailableException()
        }

        // chain.connection() is null when this runs as an application interceptor, so the network
        // is then chosen by configuration alone.
        val connectionDetails = connectionDetails(chain.connection())
        val batteryDetails = batteryDetails()
        val connectionConfiguration = toConnectionInfoConfiguration(configuration)
        val connectionInfo = ConnectionInfo(connectionConfiguration, connectionDetails, batteryDetails)

        return chain.proceed(
            chain.request().newBuilder()
                .header("Connection-Info", Json.encodeToString(connectionInfo))
                .header("Network-Configuration", configuration.name)
                .build()
        )
    }

    /**
     * Returns null when there is no ConnectivityManager, no network can be found or the network
     * has no capabilities, so the header still goes out without connection details.
     */
    private fun connectionDetails(connection: Connection?): ConnectionDetails? {
        val cm = ContextCompat.getSystemService(
            context.applicationContext,
            ConnectivityManager::class.java
        ) ?: return null

        // Prefer the network that owns the socket's local address; otherwise fall back by configuration.
        val localAddress = connection?.socket()?.localAddress
        // The first network whose link addresses include the socket's local address wins.
        val network = localAddress?.let { address ->
            cm.allNetworks.firstOrNull { candidate ->
                cm.getLinkProperties(candidate)?.linkAddresses?.any { it.address == address } == true
            }
        } ?: (if (configuration == NetworkConfiguration.DEFAULT) {
            cm.activeNetwork
        } else {
            // SIM_PREFERRED and SIM_ONLY try the current cellular network first, then fall back to
            // the active network.
            NetworkConfigurationManager.currentCellularNetwork() ?: cm.activeNetwork
        }) ?: return null

        val caps = cm.getNetworkCapabilities(network) ?: return null
        // Checks run in this order, so a network reporting both cellular and VPN transports is
        // labelled "sim".
        val transport = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "sim"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> "wifi_aware"
            else -> "unknown"
        }
        val signalStrength: Int? = caps.signalStrength
        val upstreamKbps = caps.linkUpstreamBandwidthKbps
        val downstreamKbps = caps.linkDownstreamBandwidthKbps
        // Only ASCII descriptions are kept, anything else becomes empty.
        val description = caps.toString().takeIf { text -> text.all { it < '\u0080' } } ?: ""

        return ConnectionDetails(transport, signalStrength, upstreamKbps, downstreamKbps, description)
    }

    /**
     * Any Throwable from the lookup or the property read gives null instead of failing the
     * request.
     */
    private fun batteryDetails(): BatteryDetails? = try {
        ContextCompat.getSystemService(
            context.applicationContext,
            BatteryManager::class.java
        )?.let { batteryManager ->
            BatteryDetails(
                batteryManager.isCharging,
                batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            )
        }
    } catch (e: Throwable) {
        null
    }

    private fun toConnectionInfoConfiguration(
        networkConfiguration: NetworkConfiguration
    ): ConnectionInfoNetworkConfiguration = when (networkConfiguration) {
        NetworkConfiguration.DEFAULT -> ConnectionInfoNetworkConfiguration.DEFAULT
        NetworkConfiguration.SIM_PREFERRED -> ConnectionInfoNetworkConfiguration.SIM_PREFERRED
        NetworkConfiguration.SIM_ONLY -> ConnectionInfoNetworkConfiguration.SIM_ONLY
    }

    /**
     * Looks at the current cellular network first as a shortcut, then scans every network, so any
     * qualifying network satisfies SIM_ONLY.
     */
    private fun hasUsableNetwork(): Boolean {
        val cm = ContextCompat.getSystemService(
            context.applicationContext,
            ConnectivityManager::class.java
        ) ?: return false

        val cellular = NetworkConfigurationManager.currentCellularNetwork()
        if (cellular != null && isNetworkUsable(cellular, cm)){
            return true
        }

        return cm.allNetworks.any { network ->
            isNetworkUsable(network, cm)
        }
    }

    private fun isNetworkUsable(network: Network, cm: ConnectivityManager): Boolean {
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Both conditions are required: for example, a Wi-Fi network with internet access returns
        // false.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
