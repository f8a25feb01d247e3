package io.weldaria.softpos.kernelsdk

/**
 * Environment the kernel SDK is built for, set through [KernelSDK.Builder.environment].
 */
enum class KernelEnvironment {
    PRODUCTION,
    SANDBOX,
    INTERNAL
}
