/*
 * Narrows the card search to the contact slot, as long as the device is enabled and the caller's
 * token matches the current generation.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.sync.withLock

suspend fun DorvovanDevice.disableContactless(token: Int) {
    lock.withLock {
        // A token from an older generation is stale, so the search stays as it is.
        if (!isEnabled || token != generation.get()) return

        KernelLogger.logInfo("DorvovanDevice enabling contact reader only")
        searchWith(setOf(CardSlotTypeEnum.ICC1))
    }
}
