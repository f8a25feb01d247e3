package io.weldaria.softpos.reader_ui.presentation

/**
 * What the second display shows next; ReaderSecondDisplayDialogFragment turns each event into a
 * navigation, and Hide dismisses it.
 */
sealed class SecondDisplayEvent {
    data class Splash(val data: ReaderDisplayData) : SecondDisplayEvent()
    data class Reader(val data: ReaderDisplayData) : SecondDisplayEvent()
    data class Processing(val data: ReaderDisplayData) : SecondDisplayEvent()
    data class Receipt(
        val data: ReaderDisplayData,
        val success: Boolean,
        val title: String?,
        val message: String?
    ) : SecondDisplayEvent()

    object Hide : SecondDisplayEvent()
}
