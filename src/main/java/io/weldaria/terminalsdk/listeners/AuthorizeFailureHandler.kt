/*
 * Discards every AuthorizeFailure it receives; invoking it has no effect and returns Unit.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure

// No-op callback.
internal object AuthorizeFailureHandler : (AuthorizeFailure) -> Unit {

    override fun invoke(failure: AuthorizeFailure) {

    }
}
