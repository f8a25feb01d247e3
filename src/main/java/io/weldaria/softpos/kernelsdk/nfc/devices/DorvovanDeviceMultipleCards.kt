/*
 * Stops the reader's card search under the device lock and logs either the returned value or the
 * failure's stack trace, without rethrowing.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.util.Log
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.sync.withLock

suspend fun DorvovanDevice.stopSearchAfterMultipleCards() {
    // Unlike the other lock users, this checks neither isEnabled nor a token, so it stops the
    // search in any state.
    lock.withLock {
        runCatching { cardReader?.stopSearch() }
            .onSuccess {
                KernelLogger.logDebug("DorvovanDevice stopSearch after multiple cards success result=$it")
            }
            .onFailure {
                KernelLogger.logDebug(
                    "DorvovanDevice stopSearch after multiple cards failed: ${
                        Log.getStackTraceString(
                            it
                        )
                    }"
                )
            }
    }
}
