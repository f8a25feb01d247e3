/*
 * Callback for the SENDING phase that clears the action container and resets the UI state only if
 * the fragment is still in SENDING.
 */
package io.weldaria.softpos.reader_ui

internal class ClearSendingStateAction(private val fragment: ReaderStateFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.currentUIState == ReaderStateFragment.UIState.SENDING) {
            fragment.clearActionContainer()
            fragment.currentUIState = ReaderStateFragment.UIState.NONE
        }
        // The progress animation is shown in every case, even when the state was not SENDING and
        // nothing was cleared.
        fragment.showProgressAnimation("SENDING")
    }
}
