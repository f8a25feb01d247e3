/*
 * Callback for the reading phase: it shows the READING animation, puts the done button in
 * processing mode and shows the process-payment view.
 */
package io.weldaria.softpos.reader_ui

internal class ReadingStateAction(private val fragment: ReaderStateFragment) : () -> Unit {
    override fun invoke() {
        fragment.showProgressAnimation("READING")
        fragment.setDoneButtonProcessingState()
        fragment.showProcessPayment()
    }
}
