/*
 * Installs the given handler as the JVM-wide default for uncaught exceptions, replacing any
 * earlier one.
 */
package io.weldaria.softpos.kernelsdk

internal object DefaultCrashHandlerSetter {
    fun setCrashHandler(handler: Thread.UncaughtExceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }
}
