/*
 * Zero-argument callback that asks the UI state manager to cancel the DCC selection.
 */
package io.weldaria.softpos.reader_ui

internal class DccSelectionCancelAction(private val uiStateManager: UIStateManager) : () -> Unit {
    override fun invoke() {
        uiStateManager.cancelDccSelection()
    }
}
