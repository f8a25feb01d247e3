/*
 * Counts down the fragment's process-payment seconds on the given binding and then dispatches a
 * Processing event to the second display. Each instance holds the timer generation it was started
 * with. Once the fragment's timerGeneration changes, the older loop stops, so only the newest
 * timer writes the counter.
 */
package io.weldaria.softpos.reader_ui

import io.weldaria.softpos.databinding.LayoutProcessPaymentBinding
import io.weldaria.softpos.reader_ui.presentation.SecondDisplayEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class OnlineProcessTimer(private val generation: Int, private val fragment: ReaderStateFragment, private val currentBinding: LayoutProcessPaymentBinding) {
    suspend fun CoroutineScope.execute() {
        // The loop ends if the scope is inactive, a newer generation exists, the state leaves
        // SENDING, or the seconds reach zero.
        while (isActive && generation == fragment.timerGeneration && fragment.currentUIState == ReaderStateFragment.UIState.SENDING &&
            fragment.processPaymentSecondsRemaining > 0) {
            currentBinding.counterText.text = fragment.processPaymentSecondsRemaining.toString()

            // The 250 ms poll lets the countdown resume soon after the PIN UI closes.
            if (fragment.isPinUiVisible) {
                // PIN UI is visible — do NOT decrement counter; keep polling without changing timer
                delay(250)
            } else {
                delay(1000)
                // Both conditions are checked again after the one-second wait, because the PIN UI
                // may have opened or a new timer may have started. With 3 seconds left and no PIN
                // UI, the counter shows 3, 2, 1 and the loop ends at 0.
                if (!fragment.isPinUiVisible && generation == fragment.timerGeneration) {
                    fragment.processPaymentSecondsRemaining--
                }
            }
        }
        // Process Timer Finalizing
        fragment.dispatchSecondDisplay(SecondDisplayEvent.Processing(fragment.buildSecondDisplayData()))
    }
}
