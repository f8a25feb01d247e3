/*
 * Acts as a Turkey intent-response handler that asks the terminal to confirm the intent's last
 * transaction, passing the current performance stats.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.utils.PerformanceStats

internal class TurkeyIntentConfirmer(
    private val terminal: Terminal,
) : (IntentResponseTurkey) -> Unit {

    override fun invoke(turkey: IntentResponseTurkey) {
        confirmFromIntent(turkey)
    }

    private fun confirmFromIntent(turkey: IntentResponseTurkey) {
        // A null last transaction passes a null id.
        terminal.confirmTransactionIfPossible(turkey.lastTransaction?.id, PerformanceStats.getPerformanceStats())
    }
}
