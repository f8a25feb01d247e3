/*
 * Handles a card-detected callback from the reader for one slot. Under the device lock it drops
 * callbacks that arrive while the device is disabled or for a slot outside activeSlots, stops the
 * search, and records the card type, or the track data for a swipe. The listener is told only
 * after the lock is released. A contact card also reopens ICC1 and must pass checkState; otherwise
 * the listener gets onCardLost instead.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.os.Bundle
import android.util.Log
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

suspend fun DorvovanDevice.handleCardInfo(slot: CardSlotTypeEnum, info: CardInfoEntity) {
    var cardType: CardType? = null
    var swipeData: Bundle? = null
    var contactReaderRejected = false

    lock.withLock {
        // The return inside withLock leaves handleCardInfo itself, so a stale callback never
        // reaches the listener. For example, after disableContactless narrows the slots to ICC1,
        // an RF callback is dropped.
        if (!isEnabled || slot !in activeSlots) {
            KernelLogger.logDebug("DorvovanDevice ignoring stale card callback for slot=$slot activeSlots=$activeSlots")
            return
        }

        when (slot) {
            CardSlotTypeEnum.ICC1 -> {
                runCatching { cardReader?.stopSearch() }
                    .logResult("DorvovanDevice stopSearch after ICC1 detected")
                runCatching { cardReader?.open(CardSlotTypeEnum.ICC1) }
                    .logResult("DorvovanDevice open ICC1 after stopSearch")

                if (!checkState()) {
                    contactReaderRejected = true
                } else {
                    setCardType(CardType.CONTACT)
                    // This suspends for 300 ms while still holding the lock, so other lock users
                    // wait until it ends.
                    delay(300)
                    cardType = CardType.CONTACT
                }
            }

            CardSlotTypeEnum.RF -> {
                setCardType(CardType.CONTACTLESS)
                runCatching { cardReader?.stopSearch() }
                    .logResult("DorvovanDevice stopSearch after RF detected")
                cardType = CardType.CONTACTLESS
            }

            CardSlotTypeEnum.SWIPE -> {
                setCardType(CardType.MAGNETIC)
                runCatching { cardReader?.stopSearch() }
                    .logResult("DorvovanDevice stopSearch after SWIPE detected")
                swipeData = Bundle().apply {
                    putString("TRACK1", info.tk1)
                    putString("TRACK2", info.tk2)
                    putString("TRACK3", info.tk3)
                }
            }

            else -> Unit
        }
    }

    when {
        // The order matters: a rejected contact card wins, then a swipe, then RF or contact. The
        // else slots set nothing, so they notify no one.
        contactReaderRejected -> cardListener?.onCardLost()
        // A swipe goes to onError as the magnetic card type's id; the track data stays here.
        swipeData != null -> cardListener?.onError(CardType.MAGNETIC.id)
        cardType != null -> cardListener?.onError(cardType!!.id)
    }
}

/**
 * Failures from stopSearch or open are only logged, never rethrown, so card handling goes on
 * either way.
 */
private fun <T> Result<T>.logResult(name: String) {
    onSuccess { KernelLogger.logDebug("$name success result=$it") }
    onFailure { KernelLogger.logDebug("$name failed: ${Log.getStackTraceString(it)}") }
}
