/*
 * Suspends until installmentSelection emits and returns only that first event; if the flow
 * completes empty, first throws NoSuchElementException.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

import kotlinx.coroutines.flow.first

private suspend fun terminalGetPaymentTextBuildConfig(): UIStateManager.InstallmentSelectionEvent {
     val selection: UIStateManager.InstallmentSelectionEvent = UIStateManager.installmentSelection.first()
    return selection
}
