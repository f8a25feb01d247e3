/*
 * Passes the DSN and SDK version unchanged to KernelCrashReporting.createSdkSentry.
 */
package io.weldaria.softpos.kernelsdk

internal object SdkSentryFactory {
    fun createSdkSentry(dsn: String, sdkVersion: String): KernelCrashReporting.SdkSentry =
        KernelCrashReporting.createSdkSentry(
            dsn,
            sdkVersion,
        )
}
