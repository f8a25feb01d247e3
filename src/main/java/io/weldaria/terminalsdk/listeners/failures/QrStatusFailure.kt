/*
 * A sealed type whose single GeneralFailure variant has an optional nullable message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class QrStatusFailure {
    data class GeneralFailure(val message: String? = null) : QrStatusFailure()

}
