/*
 * Shared messages for rejecting calls before initialization finishes or the terminal is ready.
 */
package io.weldaria.terminalsdk.utils

internal const val INITIALIZATION_IN_PROGRESS_MESSAGE = "SDK initialization in progress; retry later"

internal const val TERMINAL_NOT_READY_MESSAGE = "Terminal not ready"
