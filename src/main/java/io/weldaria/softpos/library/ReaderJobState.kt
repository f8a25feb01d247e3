package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * State of a card-read job, reported through [ReaderJobCallBack.onReaderStateChanged].
 */
sealed class ReaderJobState {

    /** The job has started. */
    object JobStarted : ReaderJobState()

    sealed class Reader : ReaderJobState() {
        /** The reader waits for a card. */
        object Waiting : Reader()

        /** A card is being read. */
        object Reading : Reader()

        /** The read failed and the card is to be presented again. */
        object Retry : Reader()

        /** The reader finished after the online response. */
        object Finished : Reader()

        /** The card was read; [value] holds its encrypted envelopes. */
        data class ReaderResult(val value: ReaderEnvelope) : Reader()

        /** The read failed with [niceError]. */
        data class Error(val niceError: WeldaRiaError) : Reader()
    }

    sealed class Pin : ReaderJobState() {
        /** The cardholder is entering the PIN. */
        object Entering : Pin()
    }
}
