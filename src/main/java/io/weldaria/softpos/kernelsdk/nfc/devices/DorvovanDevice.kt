package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import com.dorvovan.oaf.apiv3.device.reader.CardReader
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Card reader of Dorvovan terminals. A card search runs on the Dorvovan card reader over the
 * active slots (contact ICC1, contactless RF, magnetic SWIPE); what it finds is handled by
 * [handleCardInfo]. The device state changes only under [lock]; every start or stop opens a new
 * [generation], so work handed out under an earlier one ([disableContactless]) is dropped.
 */
class DorvovanDevice(context: Context) : WeldariaDeviceManager() {

    internal val lock = Mutex()
    internal val generation = AtomicInteger()

    @Volatile
    internal var isEnabled = false

    @Volatile
    internal var activeSlots: Set<CardSlotTypeEnum> = emptySet()

    internal val cardReader: CardReader? = CardReader.getInstance(context)

    @Volatile
    internal var cardListener: CardListener? = null

    @Volatile
    private var cardType: CardType = CardType.UNDETERMINED

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val onCardInfoListener = OnCardInfoListener { slot, info ->
        scope.launch { handleCardInfo(slot, info) }
    }

    override fun getDeviceName(): String = DEVICE_NAME

    override fun isReady(): Boolean = cardReader != null

    override fun supportsPolling(): Boolean = true

    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    override fun startPolling(isMifare: Boolean, activity: Activity?) {
        if (!isMifare) {
            bindActivity(activity)
            return
        }
        scope.launch {
            lock.withLock {
                isEnabled = true
                generation.incrementAndGet()
                setCardType(CardType.UNDETERMINED)
                searchWith(ALL_SLOTS)
            }
        }
    }

    /** Keeps only the contact reader searching; the contactless one is switched off. */
    override fun attachActivity(activity: Activity?) {
        val token = generation.get()
        scope.launch { disableContactless(token) }
    }

    override fun bindActivity(activity: Activity?) {
        scope.launch {
            lock.withLock {
                isEnabled = false
                generation.incrementAndGet()
                activeSlots = emptySet()
                runCatching { cardReader?.stopSearch() }
                runCatching { cardReader?.close(CardSlotTypeEnum.ICC1) }
                runCatching { cardReader?.close(CardSlotTypeEnum.RF) }
                setCardType(CardType.UNDETERMINED)
            }
        }
    }

    override fun transceive(data: ByteArray): ByteArray? {
        val slot = when (cardType) {
            CardType.CONTACT -> CardSlotTypeEnum.ICC1
            CardType.CONTACTLESS -> CardSlotTypeEnum.RF
            else -> return null
        }
        return cardReader?.exchangeApdu(slot, data)
    }

    /** Starts a card search over the given slots; called with [lock] held. */
    internal fun searchWith(slots: Set<CardSlotTypeEnum>) {
        runCatching { cardReader?.stopSearch() }
        activeSlots = slots
        cardReader?.searchCard(slots, SEARCH_TIMEOUT_MS, onCardInfoListener)
    }

    /** Whether a card just opened can still be used: the device is enabled and has its reader. */
    internal fun checkState(): Boolean = isEnabled && cardReader != null

    internal fun setCardType(type: CardType) {
        cardType = type
    }

    companion object {
        private const val DEVICE_NAME = "Dorvovan"
        private const val SEARCH_TIMEOUT_MS = 60_000
        private val ALL_SLOTS = setOf(CardSlotTypeEnum.ICC1, CardSlotTypeEnum.RF, CardSlotTypeEnum.SWIPE)
    }
}
