/*
 * Collects Unit signals and restarts the fragment's process timer for each one, but only while the
 * UI is in SENDING.
 */
package io.weldaria.softpos.reader_ui

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTimerResetCollector(private val fragment: ReaderStateFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (fragment.currentUIState == ReaderStateFragment.UIState.SENDING) {
            fragment.resetAndStartTimer()
        }
    }
}
