/*
 * Dismissing the DCC selection here takes the same route as cancelling it.
 */
package io.weldaria.softpos.reader_ui

internal class FragmentDccSelectionDismissAction(private val uiStateManager: UIStateManager) : () -> Unit {
    override fun invoke() {
        uiStateManager.cancelDccSelection()
    }
}
