package io.weldaria.terminalsdk.data.remote

/**
 * The two back ends every ServerSwitcher chooses between: server 1 is reached over mutual TLS,
 * server 2 over plain TLS.
 */
enum class Server {
    OCI_MTLS,
    GOOGLE,
}
