/*
 * Suspends collecting the PIN job state flow into a PinEnteringCollector built around target.
 */
package io.weldaria.softpos.library

import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun healthCheck(flow: MutableSharedFlow<PinJobState>, target: Any) {
    flow.collect(PinEnteringCollector(target))
}
