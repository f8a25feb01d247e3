/*
 * Callback that passes the user's Boolean DCC choice straight to the UI state manager.
 */
package io.weldaria.softpos.reader_ui

internal class FragmentDccSelectionSubmitAction(private val uiStateManager: UIStateManager) : (Boolean) -> Unit {
    override fun invoke(choice: Boolean) {
        uiStateManager.submitDccSelection(choice)
    }
}
