/*
 * Reports internet connectivity, both as a one-off snapshot and as a Flow that updates when
 * networks come, go or change capabilities. Every emission except a loss of the active network
 * comes from getCurrentNetworkStatus, which reads the active network's capabilities. The Flow is
 * cold: each collector registers its own system callback, and that callback is unregistered when
 * the collector stops. Consecutive equal statuses are dropped, so collectors only see changes.
 */
package com.obvoria.kwicknfc

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class NetworkConnectivityManager(private val context: Context) {
    
    companion object {
        private const val TAG = "NetworkConnectivity"
    }
    
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    
    fun observeNetworkStatus(): Flow<NetworkStatus> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.d(TAG, "Network available")
                trySend(getCurrentNetworkStatus())
            }
            
            override fun onLost(network: Network) {
                Log.d(TAG, "Network lost")
                val active = connectivityManager.activeNetwork
                // When no network is left active, or the lost one is still reported as active,
                // this emits disconnected directly instead of reading capabilities from a network
                // that is going away.
                trySend(if (active == null || active == network) NetworkStatus(isConnected = false) else getCurrentNetworkStatus())
            }
            
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                Log.d(TAG, "Network capabilities changed")
                trySend(getCurrentNetworkStatus())
            }
        }
        
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
            
        // The callback is registered before the first snapshot is sent, so a change that lands
        // between the two is still delivered.
        connectivityManager.registerNetworkCallback(request, callback)
        
        // Send initial state
        trySend(getCurrentNetworkStatus())
        
        // awaitClose suspends until the collector cancels, so the callback stays registered for
        // exactly as long as collection lasts.
        awaitClose {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged()
    
    fun getCurrentNetworkStatus(): NetworkStatus {
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        
        // Connected needs both INTERNET and VALIDATED, so Wi-Fi behind a captive portal gives
        // isConnected false with isWifi true. When there is no active network or no capabilities,
        // only isConnected is set and the other fields keep their defaults.
        return networkCapabilities?.let { caps ->
            NetworkStatus(
                isConnected = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                             caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                isWifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                isCellular = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                hasVpn = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            )
        } ?: NetworkStatus(isConnected = false)
    }
    
    fun isNetworkAvailable(): Boolean {
        return getCurrentNetworkStatus().isConnected
    }
}
