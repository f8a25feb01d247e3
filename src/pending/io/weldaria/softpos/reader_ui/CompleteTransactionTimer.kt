/*
 * Waits a fixed display time after a transaction completes, then closes the host activity if the
 * fragment is still completing.
 */
package io.weldaria.softpos.reader_ui

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

internal class CompleteTransactionTimer(private val displayDurationMs: Long, private val fragment: ReaderStateFragment) {
    suspend fun execute() {
        try {
            delay(displayDurationMs)
        } catch (e: CancellationException) {
            fragment.currentUIState = ReaderStateFragment.UIState.NONE
            return
        }
        try {
            // The state is checked again after the wait, so a state change during the delay keeps
            // the activity open.
            if (fragment.currentUIState == ReaderStateFragment.UIState.COMPLETING) {
                fragment.currentUIState = ReaderStateFragment.UIState.NONE
                fragment.activity?.finish()
            }
        } catch (e: CancellationException) {
            fragment.currentUIState = ReaderStateFragment.UIState.NONE
        }
    }
}
