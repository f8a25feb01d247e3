/*
 * Callback for the success phase: it puts the done button in finished mode and shows the SUCCESS
 * animation and a successful completion.
 */
package io.weldaria.softpos.reader_ui

internal class SuccessStateAction(private val fragment: ReaderStateFragment) : () -> Unit {
    override fun invoke() {
        fragment.setDoneButtonFinishedState()
        fragment.showProgressAnimation("SUCCESS")
        fragment.showCompleteTransaction(true)
    }
}
