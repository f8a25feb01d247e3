package com.obvoria.kwicknfc

/**
 * One connectivity reading, as NetworkConnectivityManager reports it. A disconnected reading
 * carries only isConnected = false; the transport flags then stay false.
 */
data class NetworkStatus(
    val isConnected: Boolean,
    val isWifi: Boolean = false,
    val isCellular: Boolean = false,
    val hasVpn: Boolean = false
)
