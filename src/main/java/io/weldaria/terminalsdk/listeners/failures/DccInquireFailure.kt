package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed class representing failures that can occur during DCC inquiry
 */
sealed class DccInquireFailure {
    /**
     * Class used to hold error information during DCC inquiry requests
     * @property message Error message description
     * @property cause Exception that caused the failure
     */
    data class Failure(
        val message: String? = "",
        val cause: Throwable? = null
    ) : DccInquireFailure()
}
