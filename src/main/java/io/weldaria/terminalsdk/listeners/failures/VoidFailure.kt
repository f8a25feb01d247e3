/*
 * Failure type for operations with no result value; Failure holds a nullable message, empty by
 * default.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class VoidFailure {

    data class Failure(val message: String? = "") : VoidFailure()

}
