package io.weldaria.softpos.utils

/**
 * Backend environment the reader SDK is built for.
 */
enum class Environment {
    SANDBOX,
    PRODUCTION,
    INTERNAL
}
