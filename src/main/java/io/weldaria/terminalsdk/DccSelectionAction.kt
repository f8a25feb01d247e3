/*
 * Outcome of the card-currency choice: continue with a transaction id, or cancel.
 */
package io.weldaria.terminalsdk

sealed class DccSelectionAction {

    data class Continue(val transactionId: String) : DccSelectionAction()

    object Cancel : DccSelectionAction()
}
