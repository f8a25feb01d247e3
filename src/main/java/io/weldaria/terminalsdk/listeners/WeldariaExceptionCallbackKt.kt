@file:JvmName("WeldariaExceptionCallbackKt")

package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.utils.WeldariaException

// Runs the legacy callback first, then reports the exception to the listener.
fun <T : WeldariaExceptionCallback> notifyWithException(
    listener: T,
    exception: WeldariaException,
    legacyCallback: (T) -> Unit,
) {
    // Runs first, so the legacy callback always sees the listener before onWeldariaException.
    legacyCallback(listener)
    // Skipped if legacyCallback throws, because the exception propagates out first.
    listener.onWeldariaException(exception)
}
