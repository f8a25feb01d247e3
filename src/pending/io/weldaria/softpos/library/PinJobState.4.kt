/*
 * Sealed states for a PIN job's outcome, carrying either a reader envelope or an error.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

sealed class PinJobState {

    sealed class Pin : PinJobState() {
        /**
         * The internal constructor limits creating results to this module.
         */
        data class Result internal constructor(val value: ReaderEnvelope) : Pin()
        data class Error(val value: WeldaRiaError) : PinJobState()
    }
}
