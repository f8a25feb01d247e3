package io.weldaria.terminalsdk.data.remote

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.Protocol

/**
 * An [EventListener] that listens to connection failures.
 */
class ConnectFailureListener(
    private val url: HttpUrl,
    private val server: Server
) : EventListener() {

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        // A cancelled call's connect failure is not counted against the server.
        if (call.isCanceled()) return
        // Failures of calls to this url are not reported
        if (call.request().url == url) return

        // The reason joins the exception's class and message, e.g. "ConnectException: timeout".
        ServerSwitcher.markUnreachable(
            server,
            "${ioe.javaClass.simpleName}: ${ioe.message}",
        )
    }
}
