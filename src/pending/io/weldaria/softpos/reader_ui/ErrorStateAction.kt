/*
 * Callback for the error phase that logs the state's error message and switches the fragment to
 * its finished, failed screen.
 */
package io.weldaria.softpos.reader_ui

import android.util.Log

internal class ErrorStateAction(
    private val state: ReaderUiState,
    private val fragment: ReaderStateFragment
) : () -> Unit {
    override fun invoke() {
        Log.d(
            "ReaderStateFragment",
            "ReaderStateFragment Error inside runWhenViewAvailable: ${state.errorMessage}"
        )
        fragment.setDoneButtonFinishedState()
        fragment.showProgressAnimation("ERROR", state.errorMessage)
        // Passing false marks the completed transaction as unsuccessful, which sets it apart from
        // SuccessStateAction's true.
        fragment.showCompleteTransaction(false)
    }
}
