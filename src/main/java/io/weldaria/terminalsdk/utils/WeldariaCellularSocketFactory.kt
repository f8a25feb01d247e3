package io.weldaria.terminalsdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import timber.log.Timber
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import javax.net.SocketFactory

/**
 * Socket factory that routes every socket through a chosen network. Without a context, both the
 * cellular lookup and the ENONET recovery are skipped.
 */
internal class WeldariaCellularSocketFactory(
    private val networkProvider: () -> Network?,
    private val fallbackToDefault: Boolean,
    private val context: Context? = null,
) : SocketFactory() {

    // Prefers the provided network, then any cellular network with internet access.
    // Falls back to the default factory only when allowed; otherwise fails.
    private val cellularSocketFactory: SocketFactory
        get() {
            // This getter runs on every access, so a retry after unbinding resolves the network
            // again.
            networkProvider()?.let { return it.socketFactory }
            findCellularNetwork()?.let { return it.socketFactory }
            if (fallbackToDefault) return getDefault()
            throw IOException("Cellular network unavailable for SIM_ONLY")
        }

    private fun findCellularNetwork(): Network? {
        val ctx = context ?: return null
        val cm = ContextCompat.getSystemService(ctx.applicationContext, ConnectivityManager::class.java) ?: return null
        // Takes the first match in allNetworks order; networks with no reported capabilities are
        // skipped.
        return cm.allNetworks.firstOrNull { net ->
            val caps = cm.getNetworkCapabilities(net) ?: return@firstOrNull false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }

    /**
     * Clears the process-wide network binding so sockets can recover from ENONET.
     * Returns false when there is no context or connectivity service, or clearing fails.
     */
    private fun unbindProcess(): Boolean {
        val ctx = context ?: return false
        val cm = ContextCompat.getSystemService(ctx.applicationContext, ConnectivityManager::class.java) ?: return false
        // Any exception from unbinding or logging turns into false, so the caller rethrows the
        // original error.
        return runCatching {
            cm.bindProcessToNetwork(null)
            if (LoggerEnabler.enableLogs) {
                Timber.tag("WeldariaCellularSocketFactory")
                    .w("Cleared stale host process network binding to recover from ENONET")
            }
            true
        }.getOrDefault(false)
    }

    override fun createSocket(): Socket = try {
        // An IOException from the network lookup is not a SocketException, so it propagates
        // without a retry.
        cellularSocketFactory.createSocket()
    } catch (e: SocketException) {
        // Retry only ENONET failures, after clearing the process network binding.
        if (!e.hasEnonetCause()) throw e
        // Only one retry is made; a second failure propagates from the retry itself.
        if (unbindProcess()) cellularSocketFactory.createSocket() else throw e
    }

    override fun createSocket(host: String, port: Int): Socket = try {
        cellularSocketFactory.createSocket(host, port)
    } catch (e: SocketException) {
        // Retry only ENONET failures, after clearing the process network binding.
        if (!e.hasEnonetCause()) throw e
        if (unbindProcess()) cellularSocketFactory.createSocket(host, port) else throw e
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return try {
            cellularSocketFactory.createSocket(host, port, localHost, localPort)
        } catch (e: SocketException) {
            // Retry only ENONET failures, after clearing the process network binding.
            if (!e.hasEnonetCause()) throw e
            if (unbindProcess()) cellularSocketFactory.createSocket(host, port, localHost, localPort) else throw e
        }
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return try {
            cellularSocketFactory.createSocket(host, port)
        } catch (e: SocketException) {
            // Retry only ENONET failures, after clearing the process network binding.
            if (!e.hasEnonetCause()) throw e
            if (unbindProcess()) cellularSocketFactory.createSocket(host, port) else throw e
        }
    }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int,
    ): Socket {
        return try {
            cellularSocketFactory.createSocket(address, port, localAddress, localPort)
        } catch (e: SocketException) {
            // Retry only ENONET failures, after clearing the process network binding.
            if (!e.hasEnonetCause()) throw e
            if (unbindProcess()) {
                cellularSocketFactory.createSocket(address, port, localAddress, localPort)
            } else {
                throw e
            }
        }
    }

    // Walks the exception cause chain looking for "ENONET" in any message.
    private fun Throwable.hasEnonetCause(): Boolean {
        var current: Throwable? = this
        while (current != null) {
            // Case-sensitive substring match; causes with a null message are skipped. Example: a
            // SocketException wrapping a cause whose message contains "ENONET" returns true.
            if (current.message?.contains("ENONET") == true) return true
            current = current.cause
        }
        return false
    }
}
