package io.weldaria.terminalsdk

/**
 * Which network the SDK's requests may use: the system default, a cellular network when one is
 * available, or only a cellular network.
 */
enum class NetworkConfiguration {
    DEFAULT,
    SIM_PREFERRED,
    SIM_ONLY,
}
