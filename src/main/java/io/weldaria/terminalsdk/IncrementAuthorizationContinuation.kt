/*
 * Wraps the caller's listener, gets the use case and the stored or default location from the
 * terminal, then calls the use case once with the id converted to Double.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.forwardingListener

/**
 * Runs the increment authorization with a listener that also reports successful increments
 * back to the terminal.
 */
internal suspend fun incrementAuthorizationContinuation(
    originalListener: IncrementAuthorizationListener,
    terminal: Terminal,
    id: Long,
    referenceId: String,
    sessionId: String
) {
    // Only the onCompleted hook is supplied, so successful responses also reach
    // IncrementResponseAction, which tracks them on the terminal.
    val listener = forwardingListener(originalListener, onCompleted = IncrementResponseAction(terminal))
    val iauc = terminal.provideIncrementAuthorizationUseCase()
    val locationOrDefault: Location = terminal.terminalSharedPreferences.getLocationOrDefault()
    iauc.invoke(
        id.toDouble(),
        referenceId,
        sessionId,
        location = locationOrDefault,
        incrementAuthorizationListener = listener
    )
}
