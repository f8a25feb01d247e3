package io.weldaria.softpos.utils

/**
 * Error reported by the reader SDK to its callbacks. A plain instance carries only a message; the
 * nested types name the failures callers tell apart.
 */
open class WeldaRiaError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    /** A failure with no more specific type. */
    class UnexpectedError(message: String?) : WeldaRiaError(message)

    /** The reader server answered with an error. */
    class ServerError(message: String? = null, cause: Throwable? = null) : WeldaRiaError(message, cause)

    /** The reader server could not be reached. */
    class NetworkError(message: String? = null, cause: Throwable? = null) : WeldaRiaError(message, cause)

    /** Provisioning needs the location permission, which is not granted. */
    object LocationPermissionNotGrantedError : WeldaRiaError("Location permission not granted") {
        private fun readResolve(): Any = LocationPermissionNotGrantedError
    }

    /** The job was cancelled before it finished. */
    object TransactionCancelledError : WeldaRiaError("Transaction cancelled") {
        private fun readResolve(): Any = TransactionCancelledError
    }
}
