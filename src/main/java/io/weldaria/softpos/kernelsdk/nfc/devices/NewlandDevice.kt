/*
 * Drives a Newland NSDK card reader as a WeldariaDeviceManager and acts as the reader's own
 * CardReaderListener. startPolling or setCardType opens the reader for a set of card types. The
 * SDK then calls onFindContactCard or onFindContactlessCard, which power up or activate the card
 * on the IO scope and pass the card type id to the CardListener. transceive routes each APDU by
 * contactCardType, either to the powered contact card or, with retries, to the contactless card. A
 * mutex serializes reader opens and resets, and the stopped flag, set by bindActivity and guarded
 * by lock, makes every pending restart give up.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.newland.nsdk.core.api.common.card.contact.ContactCardSlot
import com.newland.nsdk.core.api.common.card.contactless.ContactlessCardInfo
import com.newland.nsdk.core.api.common.card.contactless.ContactlessCardType
import com.newland.nsdk.core.api.common.card.magcard.MagCardInfo
import com.newland.nsdk.core.api.common.cardreader.CardReaderListener
import com.newland.nsdk.core.api.common.cardreader.CardReaderParameters
import com.newland.nsdk.core.api.common.cardreader.CardType
import com.newland.nsdk.core.api.common.exception.NSDKException
import com.newland.nsdk.core.api.internal.NSDKModuleManager
import com.newland.nsdk.core.api.internal.card.contact.CPUContactCard
import com.newland.nsdk.core.api.internal.card.contactless.CPUContactlessCard
import com.newland.nsdk.core.api.internal.cardreader.CardReader
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl
import com.newland.nsdk.core.internal.card.contact.CPUContactCardImpl
import com.newland.nsdk.core.internal.card.contactless.CPUContactlessCardImpl

import codec.support.state.DecodeCursor
import e.b.a.InternalReaderCompanion
import e.b.a.InternalReaderclose1

import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.VasKt
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.SpinEMVTransactionData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Opens and reopens the reader from SDK callbacks. All blocking hardware work runs in coroutines
 * on the IO dispatcher, except transceive, which runs on the caller's thread.
 */
class NewlandDevice(
    context: Context,
) : WeldariaDeviceManager(), CardReaderListener {

    private val name = decodeBlocks(intArrayOf(), 13).intern()
    /**
     * moduleManager must be initialised with a Context, which init does, before getModule is
     * called on it.
     */
    private val moduleManager: NSDKModuleManager = NSDKModuleManagerImpl.getInstance()
    /**
     * Parent of every coroutine launched here. bindActivity cancels only its children, so the
     * scope can still launch after a stop.
     */
    private val ioJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + ioJob)

    /**
     * The last set of types passed to openCardReader. onError and reopenContactlessReader reuse it
     * so that a restart keeps the mode last requested.
     */
    @Volatile
    private var cardTypes :Array<CardType> = arrayOf(
        CardType.CONTACT_CARD,
        CardType.CONTACTLESS_CARD
    )

    // ======= State (volatile + lock) =======
    @Volatile private var running = false
    /**
     * Set by bindActivity and cleared by startPolling and setCardType. Async restarts check it
     * under lock and give up once it is set.
     */
    @Volatile private var stopped = false
    /**
     * True only after openCardReader has returned without throwing. Each SDK end callback, failure
     * path and stop resets it.
     */
    @Volatile private var pending = false

    /**
     * Selects the branch in transceive. Detection callbacks set it, and reopenContactlessReader
     * resets it to UNDETERMINED, which makes transceive throw until a card is found again.
     */
    @Volatile private var contactCardType: io.weldaria.softpos.kernelsdk.data.CardType = io.weldaria.softpos.kernelsdk.data.CardType.UNDETERMINED
    @Volatile private var contactCard: CPUContactCard? = null
    /**
     * Lets activateContactCard reuse contactCard without powering it up again. It is cleared
     * whenever an APDU or power-up fails.
     */
    @Volatile private var contactCardPowered = false
    /**
     * Counts consecutive contact power-up failures in onFindContactCard. It is reset on success,
     * after the third failure, and on stop.
     */
    @Volatile private var contactAttempts = 0

    @Volatile private var job: Job? = null
    /**
     * Serializes cardReader.openCardReader calls and contactless resets. It is separate from lock,
     * which guards only the stopped flag.
     */
    private val mutex = Mutex()
    private val lock = Any()
    @Volatile private var cardListener: CardListener? = null
    private val cardReader: CardReader
    @Volatile
    private var contactlessCard: CPUContactlessCard
    private var atr: ByteArray? = null

    /**
     * Clears any reader session or contactless activation left from earlier use. Failures are
     * ignored because there may be nothing to cancel.
     */
    init {
        moduleManager.init(context)
        cardReader = moduleManager.getModule(decodeBlocks(intArrayOf(), 11).intern()) as CardReader
        contactlessCard = CPUContactlessCardImpl()
        runCatching { cardReader.cancelCardReader() }
        runCatching { contactlessCard.deactivate() }
    }

    @JvmField
    var ready = true
    override fun getDeviceName() = name
    override fun supportsPolling() = true

    /**
     * The reader session ended without a card. Nothing is reopened here, so polling stops until it
     * is started again.
     */
    override fun onTimeout() {
        pending = false
        KernelLogger.logDebug(decodeBlocks(intArrayOf(), 33).intern())
    }
    override fun onCancel() {
        pending = false
        KernelLogger.logDebug(decodeBlocks(intArrayOf(), 35).intern())
    }
    /**
     * After a reader error, reopens with the last cardTypes following 150 ms. It skips the reopen
     * when polling was stopped in the meantime or when running is set.
     */
    override fun onError(errorCode:Int,message:String?) {
        pending = false
        KernelLogger.logVerbose("${decodeBlocks(intArrayOf(), 37).intern()}$errorCode${decodeChars(intArrayOf(), "", false).intern()}$message")
        scope.launch {
            delay(150)
            synchronized(lock) { if (stopped) return@launch }
            if (running) return@launch
            openCardReader(cardTypes)
        }
    }

    /**
     * Records the magnetic type. The track strings are only placed in a local Bundle.
     */
    override fun onFindMagCard(magCardInfo: MagCardInfo?) {
        contactCardType = io.weldaria.softpos.kernelsdk.data.CardType.MAGNETIC
        val params = Bundle()
        params.putString(decodeBlocks(intArrayOf(), 6).intern(),magCardInfo?.track1Data?.toString(Charsets.UTF_8))
        params.putString(decodeBlocks(intArrayOf(), 6).intern(),magCardInfo?.track2Data?.toString(Charsets.UTF_8))
        params.putString(decodeBlocks(intArrayOf(), 6).intern(),magCardInfo?.track3Data?.toString(Charsets.UTF_8))
    }

    /**
     * Powers up the contact card in slot IC1 and reports its type id through onError. On failure
     * it retries, up to three failures in a row.
     */
    override fun onFindContactCard() {
        scope.launch {
            runCatching {
                contactCardType = io.weldaria.softpos.kernelsdk.data.CardType.CONTACT
                // A new instance is powered down first, ignoring failure, so that powerUp starts
                // from a known state. The ATR it returns is kept in atr.
                val card = CPUContactCardImpl(ContactCardSlot.IC1)
                runCatching { card.powerDown() }
                atr = card.powerUp()
                contactCard = card
                contactCardPowered = true
                contactAttempts = 0
                // A 35 ms settling pause before the listener is told, so that the first APDU
                // reaches a card that is already up.
                delay(35)
                KernelLogger.logDebug("NewlandDevice contact card activated")
                cardListener?.onError(contactCardType.id)
            }.onFailure { throwable ->
                contactCardPowered = false
                KernelLogger.dispatch(
                    Runtime.getRuntime().maxMemory().toInt(),
                    Thread.currentThread().priority,
                    Thread.currentThread().priority,
                    arrayOf<Any?>("NewlandDevice contact card activation failed: $throwable"),
                    Thread.currentThread().id.toInt(),
                    -311688057,
                    311688058
                )
                KernelLogger.logDebug(Log.getStackTraceString(throwable))
                // A stop after the failure ends the retry chain before the counter changes.
                synchronized(lock) { if (stopped) return@launch }
                if (running) return@launch
                contactAttempts++
                val attempts = contactAttempts
                // Example: the first failure sets attempts to 1, logs "retry 1/3" and reopens
                // polling. The third failure gives up, resets the counter and cancels the reader.
                if (attempts >= 3) {
                    contactAttempts = 0
                    runCatching { cardReader.cancelCardReader() }
                    pending = false
                    // The slot status is used as a card-present test. If the check throws, it is
                    // treated as false, which leads to the card-removed branch.
                    val nativeError = runCatching {
                        cardReader.checkCardSlotStatus(ContactCardSlot.IC1)
                    }.getOrDefault(false)
                    if (nativeError) {
                        KernelLogger.dispatch(
                            Runtime.getRuntime().maxMemory().toInt(),
                            Thread.currentThread().priority,
                            Thread.currentThread().priority,
                            arrayOf<Any?>("NewlandDevice contact activation gave up after $attempts attempts; card present but unpowerable"),
                            Thread.currentThread().id.toInt(),
                            -311688057,
                            311688058
                        )
                        cardListener?.onCardData("Contact card power-up failed: ${throwable.message}")
                    } else {
                        KernelLogger.logInfo("NewlandDevice contact activation gave up after $attempts attempts; slot empty -> card removed")
                        cardListener?.onCardDetected()
                    }
                    return@launch
                }
                KernelLogger.logVerbose(
                    "NewlandDevice contact activation retry $attempts/3"
                )
                delay(150)
                synchronized(lock) { if (stopped) return@launch }
                if (running) return@launch
                // Clears stopped and reopens for both contact and contactless types, so the SDK
                // can call onFindContactCard again.
                startPolling(true, null)
            }
        }
    }

    override fun onFindContactlessCard(
        type: ContactlessCardType?,
        cardInfo: ContactlessCardInfo?
    ) {
        // Activates the contactless card and reports its type id through onError. Any failure
        // resets and reopens the reader rather than retrying in place.
        scope.launch {
            runCatching {
                contactCardType = io.weldaria.softpos.kernelsdk.data.CardType.CONTACTLESS
                val card = activateFreshContactlessCard()
                contactlessCard = card
                delay(35)
                KernelLogger.logDebug("NewlandDevice contactless card activated type=$type")
                cardListener?.onError(contactCardType.id)
            }.onFailure { throwable ->
                KernelLogger.dispatch(
                    Runtime.getRuntime().maxMemory().toInt(),
                    Thread.currentThread().priority,
                    Thread.currentThread().priority,
                    arrayOf<Any?>("NewlandDevice contactless card activation failed: $throwable"),
                    Thread.currentThread().id.toInt(),
                    -311688057,
                    311688058
                )
                KernelLogger.logDebug(Log.getStackTraceString(throwable))
                reopenContactlessReader("activation failure", throwable)
            }
        }
    }

    // ======= Internal helpers =======

    private suspend fun activateFreshContactlessCard(): CPUContactlessCard {
        val first = CPUContactlessCardImpl()
        return try {
            first.activate()
            first
        } catch (e: NSDKException) {
            if (e.code != -2020) throw e
            KernelLogger.logVerbose(decodeChars(intArrayOf(), "", true).intern())
            runCatching { first.deactivate() }
            delay(35)
            CPUContactlessCardImpl().also { it.activate() }
        }
    }

    /**
     * enabled=false does not poll. It stops everything through bindActivity. enabled=true clears
     * stopped and opens for contact and contactless cards.
     */
    override fun startPolling(enabled: Boolean, activity: Activity?) {
        if (!enabled) {
            bindActivity(activity)
            return
        }

        synchronized(lock) { stopped = false }
        openCardReader(getContactCardTypes())
    }

    private fun setCardType(type: io.weldaria.softpos.kernelsdk.data.CardType) {
        synchronized(lock) { stopped = false }
        // UNDETERMINED falls back to the combined contact and contactless set.
        val cardTypes = when (type){
            io.weldaria.softpos.kernelsdk.data.CardType.CONTACT -> arrayOf(CardType.CONTACT_CARD)
            io.weldaria.softpos.kernelsdk.data.CardType.CONTACTLESS -> arrayOf(CardType.CONTACTLESS_CARD)
            io.weldaria.softpos.kernelsdk.data.CardType.MAGNETIC -> arrayOf(CardType.MAG_CARD)
            io.weldaria.softpos.kernelsdk.data.CardType.UNDETERMINED -> getContactCardTypes()
        }
        openCardReader(cardTypes)
    }

    /**
     * Saves cardTypes before launching, so a reopen caused by a callback uses these types even if
     * the open has not run yet. Because the open is asynchronous, errors surface only in the log
     * and in pending.
     */
    private fun openCardReader(cardTypes: Array<CardType>) {
        this.cardTypes = cardTypes
        scope.launch {
            mutex.withLock {
                // Re-checked inside the mutex, because stop may have been called between the
                // launch and acquiring the lock.
                if (!stopped) {
                    try {
                        KernelLogger.logDebug("NewlandDevice opening card reader for ${cardTypes.joinToString()}")

                        // Passes this object as the listener, so results come back through the
                        // onFind, onError, onTimeout and onCancel overrides. The 60 is passed to
                        // the SDK's timeout argument.
                        cardReader.openCardReader(cardTypes, 60, readerParameters(), this@NewlandDevice)
                        pending = true
                    } catch (e: Throwable) {
                        pending = false
                        "NewlandDevice openCardReader failed: ${e.toString()}".let {
                            KernelLogger.logInfo(it)
                            KernelLogger.logDebug(Log.getStackTraceString(e))
                        }
                    }
                }
            }
        }
    }

    private fun getContactCardTypes(): Array<CardType>{
        return arrayOf(
            CardType.CONTACT_CARD,
            CardType.CONTACTLESS_CARD
        )
    }

    /**
     * Ignores the activity and restarts polling for contact cards only.
     */
    override fun attachActivity(activity: Activity?) {
        setCardType(io.weldaria.softpos.kernelsdk.data.CardType.CONTACT)
    }

    /**
     * Stops polling and releases the hardware. stopped is set under lock before child coroutines
     * are cancelled, so any restart already past its cancellation point still sees the stop and
     * exits.
     */
    override fun bindActivity(activity: Activity?) {
        synchronized(lock) {
            stopped = true
            job = null
            running = false
        }
        ioJob.cancelChildren()
        runCatching { cardReader.cancelCardReader() }
        runCatching { contactlessCard.deactivate() }
        runCatching { contactCard?.powerDown() }
        contactCardPowered = false
        pending = false
        contactAttempts = 0
    }

    override fun isReady(): Boolean = true

    /**
     * Contact path: sends on the cached or newly powered card. If that fails, it powers the card
     * down, marks it unpowered and tries once on a newly powered card. A second failure
     * propagates.
     */
    override fun transceive(apdu: ByteArray): ByteArray {
        return when (contactCardType){
            io.weldaria.softpos.kernelsdk.data.CardType.CONTACT -> {
                val card = activateContactCard()
                // The return inside the lambda leaves transceive directly with the response.
                // getOrElse runs only when performAPDU throws.
                runCatching { return card.performAPDU(apdu) }.getOrElse {
                    runCatching { card.powerDown() }
                    contactCardPowered = false
                    return activateContactCard().performAPDU(apdu)
                }
            }
            io.weldaria.softpos.kernelsdk.data.CardType.CONTACTLESS -> {
                transmitWithRetry(apdu)
            }
            else -> throw ReaderException(decodeChars(intArrayOf(), "", false).intern())
        }

    }

    // Reuses the powered contact card, or powers up a fresh one in slot IC1
    private fun activateContactCard(): CPUContactCard {
        // A non-null contactCard is reused only while contactCardPowered is still true.
        contactCard?.let { cached ->
            if (contactCardPowered) return cached
        }
        val card = CPUContactCardImpl(ContactCardSlot.IC1)
        runCatching { card.powerDown() }
        atr = card.powerUp()
        contactCard = card
        contactCardPowered = true
        // Blocks the calling thread for 35 ms, because this method is not a suspend function.
        try {
            Thread.sleep(35)
        } catch (e: InterruptedException) {
            // Settling delay only; interruption is ignored
        }
        return card
    }

    override fun setCardListener(listener: CardListener?){
        cardListener = listener
    }

    /**
     * The three values in retryDelays are used in order by transmitWithRetry. This mutable field
     * must hold at least three entries, one for each retry, or indexing throws.
     */
    companion object {
        // ======= Timing configs =======
        @Deprecated("")
        @JvmField
        var retryDelays = longArrayOf(25L, 75L, 150L)

        private var intTable = IntArray(0)
        private var charTable = CharArray(0)

        init {
            initTables()
        }

        private fun initTables() {
            intTable = IntArray(0)
            charTable = CharArray(0)
        }

        /**
         * Enables contactless type A and type B polling, and contact polling on slot IC1 only.
         */
        private fun readerParameters(): CardReaderParameters = CardReaderParameters().apply {
            setContactlessCardTypes(arrayOf(ContactlessCardType.TYPE_A, ContactlessCardType.TYPE_B))
            setCardSlots(arrayOf(ContactCardSlot.IC1))
        }

        // Decodes a string stored as pairs of packed 32-bit blocks
        private fun decodeBlocks(data: IntArray, length: Int): String {
            val state = InternalReaderclose1()
            val block = CharArray(4)
            val output = CharArray(data.size * 2)
            val source = intTable
            // The key words come from intTable through unmaskInt. reorderKey is applied before and
            // after each block.
            val key = IntArray(source.size) {
                io.weldaria.softpos.kernelsdk.data.CardType.Companion.unmaskInt(source[it])
            }
            state.index = 0
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                InternalReaderclose1.reorderKey(key)
                for (round in 0 until 16) {
                    state.left = state.left xor key[round]
                    val mixed = `MelveliaDevice$enableReader$3`.mixRound(
                        state,
                        InternalReaderclose1.roundFunction(state.left),
                        state,
                        state
                    )
                    state.left = state.right
                    state.right = mixed
                }
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor key[16]
                state.left = state.left xor key[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                InternalReaderclose1.reorderKey(key)
                output[state.index * 2] = block[0]
                output[state.index * 2 + 1] = block[1]
                output[state.index * 2 + 2] = block[2]
                output[state.index * 2 + 3] = block[3]
                InternalReaderCompanion.advance(state, state)
            }
            return String(output, 0, length)
        }

        // Decodes a string from the character table using offset, length, shift and rotation in data[0..3]
        private fun decodeChars(data: IntArray, mask: String?, reverse: Boolean): String {
            val flags = mask?.toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeCursor()
            val offset = data[0]
            val length = data[1]
            val shift = data[2]
            val rotation = data[3]
            val source = charTable
            val table = CharArray(source.size) { `MelveliaDevice$enableReader$2`.unmaskChar(source[it]) }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    // A mask byte of 1 chooses chainFlaggedChar. Any other value chooses
                    // decodePlainChar. Both are chained on the previously decoded char, so each
                    // output depends on the one before it.
                    decoded[cursor.position] = if (flags[cursor.position] == 1.toByte()) {
                        SpinEMVTransactionData.chainFlaggedChar(chars[cursor.position], previous)
                    } else {
                        KernelUiActionOption.decodePlainChar(chars[cursor.position], previous)
                    }
                    previous = decoded[cursor.position]
                    VasKt.advanceCursor(cursor, cursor)
                }
                chars = decoded
            }
            // Rotates left by rotation. Example: "abcde" with rotation 2 becomes "cdeab", because
            // copy[2..4] moves to the front and copy[0..1] moves to the end.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }
            // Subtracts shift from every char code. Example: shift 1 turns 'b' into 'a'.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = chars[cursor.position] - shift
                    cursor.position++
                }
            }
            return String(chars)
        }
    }

    /**
     * Transmits an APDU to the contactless card, waiting [retryDelays] between attempts.
     *
     * 1. NSDK failures are retried up to `maxRetries` times.
     * 2. Any other failure is retried once, only after the first attempt.
     * 3. When no attempt succeeds the contactless reader is reopened and the last error is
     *    rethrown, or a [ReaderException] if none was recorded.
     *
     * @param apdu The APDU command bytes to send.
     * @return The response APDU bytes from the card.
     */
    private fun transmitWithRetry(apdu: ByteArray): ByteArray {
        val maxRetries = 3
        var lastError: Throwable? = null

        // Makes four attempts in total, indexes 0 to 3. With the default delays, four NSDK
        // failures in a row sleep for 25, 75 and 150 ms, 250 ms in total, before giving up.
        for (attempt in 0..maxRetries) {
            // No delay before the first attempt
            if (attempt > 0) {
                try {
                    Thread.sleep(retryDelays[attempt - 1])
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag. Any later sleep then throws at once, so the
                    // remaining retries run without pausing.
                    Thread.currentThread().interrupt()
                }
            }

            try {
                return contactlessCard.performAPDU(apdu)
            } catch (e: Throwable) {
                lastError = e
                val nsdkError = e as? NSDKException
                val reason = nsdkError?.let { "${decodeChars(intArrayOf(), "", true).intern()}${it.code}" }.orEmpty()

                // If more retries remain
                if (attempt < maxRetries) {
                    // Retry on NSDKException, or after a failed first attempt
                    if (e is NSDKException || attempt == 0) {
                        KernelLogger.logVerbose(
                            "${decodeChars(intArrayOf(), "", false).intern()}${attempt + 1}${decodeChars(intArrayOf(), "", true).intern()}${reason}${decodeBlocks(intArrayOf(), 12).intern()}${e}"
                        )
                        continue
                    }
                }

                // If not retrying: only log failures other than NSDKException
                if (e !is NSDKException) {
                    KernelLogger.logVerbose(
                        "${decodeChars(intArrayOf(), "", false).intern()}${attempt + 1}${decodeBlocks(intArrayOf(), 11).intern()}${reason}${decodeBlocks(intArrayOf(), 14).intern()}"
                    )
                }
                break
            }
        }

        // Reached only after every attempt has failed, because a successful attempt returns from
        // inside the loop.
        KernelLogger.dispatch(
            Runtime.getRuntime().maxMemory().toInt(),
            Thread.currentThread().priority,
            Thread.currentThread().priority,
            arrayOf<Any?>("${decodeChars(intArrayOf(), "", true).intern()}${lastError}"),
            Thread.currentThread().id.toInt(),
            -311688057,
            311688058
        )
        if (lastError != null) {
            KernelLogger.logDebug(Log.getStackTraceString(lastError))
        }
        // Schedules an asynchronous reader reset before rethrowing. The caller receives the error
        // while the reader is being reopened in the background.
        reopenContactlessReader(
            decodeBlocks(intArrayOf(), 12).intern(),
            lastError ?: ReaderException(decodeBlocks(intArrayOf(), 30).intern())
        )
        throw lastError ?: ReaderException(decodeBlocks(intArrayOf(), 30).intern())
    }

    /**
     * Cancels the reader, deactivates the card, installs a new contactless instance and clears
     * contactCardType. It then reopens with the last cardTypes. This does nothing once the device
     * has been stopped.
     */
    private fun reopenContactlessReader(reason: String, throwable: Throwable?) {
        scope.launch {
            mutex.withLock {
                synchronized(lock) {
                    if (stopped) return@launch
                }
                KernelLogger.logInfo("NewlandDevice reopening contactless reader after $reason")
                runCatching { cardReader.cancelCardReader() }
                runCatching { contactlessCard.deactivate() }
                contactlessCard = CPUContactlessCardImpl()
                contactCardType = io.weldaria.softpos.kernelsdk.data.CardType.UNDETERMINED
                pending = false
                KernelLogger.logDebug("NewlandDevice contactless reader reset due to: $throwable")
                // openCardReader only launches another coroutine, which waits for this mutex. The
                // reopen therefore runs after this block releases the lock instead of deadlocking.
                openCardReader(cardTypes)
            }
        }
    }
}
