package io.weldaria.terminalsdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * DNS implementation that routes lookups through a specific Network.
 * 
 * When a [Network] is provided, DNS lookups are performed via network.getAllByName()
 * which ensures all DNS queries go through that network (cellular for SIM_ONLY).
 * 
 * If the network is null (not yet available), a cellular network is searched for
 * through the context. If none is found, lookups fall back to Dns.SYSTEM (which uses
 * the default network) when fallbackToDefault is set, and fail otherwise.
 */
class WeldariaCellularDns(
    private val networkProvider: () -> Network?,
    private val fallbackToDefault: Boolean,
    private val context: Context? = null
) : Dns {
    
    /**
     * Lookups go to the supplied network first, then a scanned cellular network, then the fallback
     * policy. A lookup failure on a network that was found propagates and does not fall back to
     * the system resolver.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        // Try the provided network first
        networkProvider()?.let { network ->
            return network.getAllByName(hostname).toList()
        }
        
        // If network not available but we have context, try to find cellular network directly
        findCellularNetwork()?.let { cellularNetwork ->
            return cellularNetwork.getAllByName(hostname).toList()
        }
        
        // Otherwise check fallback policy
        if (!fallbackToDefault) {
            // Failing here keeps SIM_ONLY lookups off WiFi. OkHttp's Dns contract expects
            // UnknownHostException for a failed lookup.
            throw UnknownHostException("Cellular network unavailable for SIM_ONLY: $hostname")
        }
        
        // Fall back to system DNS (may use WiFi)
        return Dns.SYSTEM.lookup(hostname)
    }
    
    /**
     * Try to find a cellular network when the provided Network object is not available.
     */
    private fun findCellularNetwork(): Network? {
        // With no context, no scan happens and the fallback policy decides.
        val appContext = context?.applicationContext ?: return null
        val cm = ContextCompat.getSystemService(appContext, ConnectivityManager::class.java) ?: return null
        
        // Iterate all networks and find the cellular one
        @Suppress("DEPRECATION")
        cm.allNetworks.forEach { network ->
            val capabilities = cm.getNetworkCapabilities(network) ?: return@forEach
            // Both checks are required, so a cellular network without internet capability is
            // skipped. The first match in allNetworks order wins.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return network
            }
        }
        return null
    }
}
