/*
 * Keeps one process-wide network configuration and, for any value other than DEFAULT, asks the
 * platform for a cellular network with internet capability, storing the network the callback
 * reports so callers can read it via currentCellularNetwork. configure is synchronized and is the
 * only writer of the configuration and the callback field: it releases the previous request,
 * clears the stored network, then registers a new request. The callbacks touch only the atomic
 * network reference. A failed registration is logged and leaves no callback stored, so cellular
 * routing stays absent until configure runs again.
 */
package io.weldaria.terminalsdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.ContextCompat
import io.weldaria.terminalsdk.NetworkConfiguration
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

object NetworkConfigurationManager {

    /**
     * Written under the lock in configure but read without it by getNetworkConfiguration and the
     * callbacks, hence volatile.
     */
    @Volatile
    private var configuration: NetworkConfiguration = NetworkConfiguration.DEFAULT

    /**
     * Set and cleared from platform callbacks as well as from configure; null means no cellular
     * network is currently available.
     */
    private val cellularNetworkRef = AtomicReference<Network?>(null)
    /**
     * Non-null only after requestNetwork succeeded; changed only inside configure, so it is
     * guarded by the object's lock.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun currentCellularNetwork(): Network? = cellularNetworkRef.get()

    fun getNetworkConfiguration(): NetworkConfiguration = configuration

    @Synchronized
    fun configure(context: Context, newNetworkConfiguration: NetworkConfiguration) {
        // Returns early only when nothing would change. The same non-DEFAULT value with a live
        // callback returns here, but the same value after a failed registration has a null
        // callback and registers again.
        val isAlreadyActive = configuration == newNetworkConfiguration &&
                (newNetworkConfiguration == NetworkConfiguration.DEFAULT || networkCallback != null)
        if (isAlreadyActive) {
            if (LoggerEnabler.enableLogs) Timber.i("Network configuration already active: %s", newNetworkConfiguration)
            return
        }

        val connectivityManager = ContextCompat.getSystemService(
            context.applicationContext,
            ConnectivityManager::class.java
        ) ?: return

        // The old request is released before the new one, so this object holds at most one
        // registered callback.
        unregisterPreviousCallback(connectivityManager)
        cellularNetworkRef.set(null)
        configuration = newNetworkConfiguration

        if (newNetworkConfiguration == NetworkConfiguration.DEFAULT) {
            if (LoggerEnabler.enableLogs) Timber.i("Network configuration set to DEFAULT")
            return
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                if (LoggerEnabler.enableLogs) Timber.i("Cellular network available for %s", getNetworkConfiguration())
                cellularNetworkRef.set(network)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                if (LoggerEnabler.enableLogs) Timber.i("Cellular network lost for %s", getNetworkConfiguration())
                // Clears the reference only if the lost network is the one stored, so losing an
                // older network does not erase a newer one.
                cellularNetworkRef.compareAndSet(network, null)
            }

            override fun onUnavailable() {
                super.onUnavailable()
                if (LoggerEnabler.enableLogs) Timber.i("Cellular network unavailable for %s", getNetworkConfiguration())
                cellularNetworkRef.set(null)
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        // On any failure below, networkCallback remains null, so calling configure again with the
        // same value retries registration.
        try {
            connectivityManager.requestNetwork(request, callback)
            networkCallback = callback
            if (LoggerEnabler.enableLogs) Timber.i("Network configuration request registered for %s", newNetworkConfiguration)
        } catch (e: SecurityException) {
            if (LoggerEnabler.enableLogs) Timber.e(
                e,
                "Unable to configure network binding for %s due to missing platform permissions",
                newNetworkConfiguration
            )
            networkCallback = null
        } catch (e: RuntimeException) {
            if (isTooManyRequests(e)) {
                if (LoggerEnabler.enableLogs) Timber.tag("NetworkConfigurationManager").w(
                    e,
                    "Too many network requests while configuring %s. Cellular routing unavailable until next configure call.",
                    newNetworkConfiguration
                )
                networkCallback = null
            } else {
                if (LoggerEnabler.enableLogs) Timber.tag("NetworkConfigurationManager").w(
                    e,
                    "${e.message} while configuring %s. Cellular routing unavailable until next configure call.",
                    newNetworkConfiguration
                )
            }
        }
    }

    private fun unregisterPreviousCallback(connectivityManager: ConnectivityManager) {
        networkCallback?.let { callback ->
            try {
                connectivityManager.unregisterNetworkCallback(callback)
            } catch (throwable: Throwable) {
                if (LoggerEnabler.enableLogs) Timber.w(throwable, "Failed to unregister previous network callback")
            }
        }
        networkCallback = null
    }

    private fun isTooManyRequests(exception: RuntimeException): Boolean {
        // Matches the exception by its class name string and falls back to checking the message
        // text.
        return exception.javaClass.name == "android.net.ConnectivityManager\$TooManyRequestsException" ||
                exception.message?.contains("TooManyRequests", ignoreCase = true) == true
    }
}
