/*
 * A sealed type whose lone GeneralFailure may omit its message, which then is null.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class QrCancelFailure {
    data class GeneralFailure(val message: String? = null) : QrCancelFailure()

}
