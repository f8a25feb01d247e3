/*
 * Drops every ReadCardFailure it receives; the invoke body performs no work.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure

// No-op callback.
internal object ReadCardFailureHandler : (ReadCardFailure) -> Unit {

    override fun invoke(failure: ReadCardFailure) {
    }
}
