/*
 * Holds a process-wide debug flag, copied from Config.isDebugMode by init and exposed read-only as
 * enableLogs; it stays false until init runs.
 */
package io.weldaria.terminalsdk.utils

import timber.log.Timber

/**
 * Utility object to control logging enabled state
 */
object LoggerEnabler {
    private var debugEnabled: Boolean = false

    internal fun init(config: Config) {
        debugEnabled = config.isDebugMode
        if (debugEnabled) {
            Timber.d("LoggerEnabler initialized with debug mode: $debugEnabled")
        }
    }

    val enableLogs: Boolean
        get() = debugEnabled
}
