/*
 * Sealed failure type whose one variant requires a non-null message, so an exhaustive when needs
 * one branch.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class AuthorizeFailure {
    data class Failure(
        val message: String,
    ) : AuthorizeFailure()
}
