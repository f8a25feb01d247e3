/*
 * Lets HTTP requests proceed only if the configuration is not SIM-only, or if a cellular network
 * with internet capability exists. The check asks the connectivity service about the network
 * NetworkConfigurationManager reports as current cellular, then about every listed network, and
 * tests each for cellular transport plus internet.
 */
package io.weldaria.terminalsdk.data.remote

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import io.weldaria.terminalsdk.NetworkConfiguration
import io.weldaria.terminalsdk.utils.NetworkConfigurationManager
import io.weldaria.terminalsdk.utils.SimOnlyNetworkUnavailableException
import okhttp3.Interceptor
import okhttp3.Response

internal class SimOnlyGateInterceptor(
    private val context: Context,
    private val networkConfiguration: NetworkConfiguration,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        if (networkConfiguration == NetworkConfiguration.SIM_ONLY) {
            if (!isCellularAvailable()) {
                throw SimOnlyNetworkUnavailableException()
            }
        }

        return chain.proceed(chain.request())
    }

    /**
     * Returns false when the connectivity service is unavailable; a passing current cellular
     * network returns true early and skips the full scan.
     */
    private fun isCellularAvailable(): Boolean {
        return ContextCompat.getSystemService(
            context.applicationContext,
            ConnectivityManager::class.java
        )?.let { connectivityManager ->
            NetworkConfigurationManager.currentCellularNetwork()
                ?.takeIf { isCellularInternet(it, connectivityManager) }
                ?.let { return true }

            // Deprecated fallback, reached when the current cellular network is absent or fails
            // the test.
            @Suppress("DEPRECATION")
            connectivityManager.allNetworks.any { network ->
                isCellularInternet(network, connectivityManager)
            }
        } ?: false
    }

    private companion object {
        private fun isCellularInternet(
            network: Network,
            connectivityManager: ConnectivityManager,
        ): Boolean {
            // Missing capabilities, as for a disconnected network, count as false.
            return connectivityManager.getNetworkCapabilities(network)?.let { capabilities ->
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } ?: false
        }
    }
}
