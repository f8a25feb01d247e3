/*
 * Reads the JVM-wide default uncaught exception handler, or null when none is set.
 */
package io.weldaria.softpos.kernelsdk

internal object DefaultCrashHandlerProvider {
    fun getDefaultCrashHandler(): Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
}
