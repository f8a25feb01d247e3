package io.weldaria.softpos.kernelsdk

import android.app.Activity
import android.content.Context
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.spin.ISpinEMV
import io.weldaria.spin.SpinEMVMessageListener
import io.weldaria.spin.SpinEMVTransactionData
import io.weldaria.spin.msg.SpinEMVKernelID
import io.weldaria.spin.msg.SpinEMVMessage
import io.weldaria.spin.msg.SpinEMVMessageSignal
import io.weldaria.spin.msg.SpinEMVOutcomeSet
import io.weldaria.spin.msg.SpinEMVUIAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/**
 * Reads one card for one transaction: polls the device reader, runs the card/kernel exchange
 * ([runNfcCommunication]) for the current read generation, routes the kernel's messages
 * ([handleMessage], [OnMessageSetAction], [OnUpdateUiAction]) and reports the reader state to
 * [callBack].
 *
 * Every (re)start of the exchange loop takes a new read generation; a loop whose generation is
 * no longer current stops without reporting anything.
 */
internal class InternalReader(
    private val spin: ISpinEMV,
    val transactionParams: SpinEMVTransactionData,
    private val activity: Activity,
    /** The SDK's own mock reader instead of the device's (KernelSDK.Builder.shouldMockNfc). */
    private val mockNfc: Boolean,
    private val callBack: KernelCallBack,
    private val nativeReaderEnabled: Boolean
) {
    /** What a failed card exchange leads to. */
    enum class ReadFailureAction {
        CARD_REMOVED,
        CONTACT_FALLBACK_RESTART,
        RESTART
    }

    /** How a read loop ended: stopped by the device, flagged for a restart, or with a signal to deliver. */
    class ReadLoopExit(val stopped: Boolean, val flagged: Boolean, val signal: SpinEMVMessageSignal?)

    /** Whether the transaction was restarted (try again). */
    class TransactionState {
        @Volatile
        var restarted: Boolean = false

        fun isRestarted(): Boolean = restarted
    }

    private val context: Context = activity.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var deviceManager: WeldariaDeviceManager? = null
        private set

    @Volatile
    var cardType: CardType = CardType.UNDETERMINED

    // The setter has its own JVM name, so it doesn't clash with setState(), which callers use.
    @set:JvmName("assignState")
    var state: KernelState = KernelState.Reading
        set(value) {
            field = value
            callBack.updateReaderState(value)
        }

    val restartState = TransactionState()

    // Read generations: each exchange loop belongs to one; only the current one may act.
    val readGenerationLock = Any()
    val readGeneration = AtomicInteger(0)
    val restartGeneration = AtomicInteger(0)
    val fallbackGeneration = AtomicInteger(0)
    val kernelGeneration = ThreadLocal<Int>()

    // Contact continuation: a command the kernel returned after the online response.
    val responseLock = Any()
    val pendingResponse = AtomicReference<ByteArray?>(null)
    val pendingCommand = AtomicReference<ByteArray?>(null)
    private val exitSignal = AtomicReference<SpinEMVMessageSignal?>(null)

    val loopActive = AtomicBoolean(false)
    val awaitingOnline = AtomicBoolean(false)
    val onlineStarted = AtomicBoolean(false)
    val onlineSent = AtomicBoolean(false)
    val stopRequested = AtomicBoolean(false)
    val isCancelled = AtomicBoolean(false)
    val fallbackMode = AtomicBoolean(false)
    val cardRemoved = AtomicBoolean(false)
    val kernelBusy = AtomicBoolean(false)
    val nfcBusy = AtomicBoolean(false)
    val cardBusy = AtomicBoolean(false)
    val timeoutPending = AtomicBoolean(false)
    val exchangeActive = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)
    private val readStopped = AtomicBoolean(false)
    private val restartRequested = AtomicBoolean(false)
    private val onlineResponseHandled = AtomicBoolean(false)
    @Volatile
    private var selectedAid: String = ""

    /** Receives the kernel's messages and user-action requests. */
    val messageListener: SpinEMVMessageListener = object : SpinEMVMessageListener {
        override fun onMessage(message: SpinEMVMessage) {
            handleMessage(message, readGeneration.get())
        }

        override fun onUserAction(action: SpinEMVUIAction): ByteArray {
            val handler = callBack as? KernelUiActionHandler ?: return ByteArray(0)
            return handler.onTransactionUiActionRequest(action.toKernelUiActionRequest(context))
        }
    }

    private val cardListener = object : CardListener {
        override fun onCardDetected() {
            startReadLoop(readGeneration.incrementAndGet())
        }

        override fun onCardLost() {
            synchronized(readGenerationLock) { readStopped.set(true) }
        }

        override fun onError(errorCode: Int) {
            val type = CardType.getType(errorCode)
            if (type == CardType.UNDETERMINED) {
                synchronized(readGenerationLock) { readStopped.set(true) }
                return
            }
            cardType = type
            startReadLoop(readGeneration.incrementAndGet())
        }
    }

    /** Whether [this] generation is the current read generation. */
    val Int.isCurrentGeneration: Boolean
        get() = readGeneration.get() == this

    fun isGenerationCurrent(generation: Int): Boolean = generation.isCurrentGeneration

    fun kernelOf(reader: InternalReader): ISpinEMV = reader.spin

    fun acquireFlag(): Any = onlineResponseHandled

    fun setState(newState: KernelState) {
        state = newState
    }

    /** Registers with the kernel and the device reader and starts polling for a card. */
    fun initReader() {
        spin.setMessageListener(messageListener)
        startPolling()
    }

    private fun startPolling() {
        val manager = WeldariaDeviceManager.getInstance(context, mockNfc)
        deviceManager = manager
        if (manager == null) {
            fail("No card reader on this device")
            return
        }
        manager.attachActivity(activity)
        manager.setCardListener(cardListener)
        manager.startPolling(nativeReaderEnabled, activity)
        state = KernelState.Reading
    }

    private fun startReadLoop(generation: Int) {
        scope.launch { runNfcCommunication(generation) }
    }

    /** Clears what one read loop leaves behind before the next one starts. */
    fun resetReadState() {
        readStopped.set(false)
        restartRequested.set(false)
        cardRemoved.set(false)
        exchangeActive.set(false)
    }

    fun transceiveCommand(generation: Int, deviceResponse: ByteArray?): ByteArray? {
        val command = Ref.ObjectRef<ByteArray?>()
        command.element = deviceResponse
        exchangeActive.set(true)
        try {
            return TransceiveCommandAction(this, generation, command).invoke()
        } finally {
            exchangeActive.set(false)
        }
    }

    /** Lets a kernel that waits for this generation's card response go on. */
    fun unlockWaitingKernelIfNeeded(generation: Int) {
        synchronized(responseLock) {
            if (generation.isCurrentGeneration) kernelBusy.set(false)
        }
    }

    /** True only for the first caller of the current generation, so a removal is reported once. */
    fun claimCardRemoval(generation: Int): Boolean = synchronized(readGenerationLock) {
        generation.isCurrentGeneration && cardRemoved.compareAndSet(false, true)
    }

    fun notifyCardRemoved() {
        KernelLogger.logError("InternalReader card removed")
        finished.set(true)
        state = KernelState.Error(KernelError.CardRemovedError)
        release()
    }

    /** Makes [generation] stale and records the generation that the restart will run under. */
    fun advanceGeneration(target: AtomicInteger, generation: Int) {
        if (readGeneration.compareAndSet(generation, generation + 1)) {
            target.set(generation + 1)
        }
    }

    fun restartWithKernel(kernelId: SpinEMVKernelID) {
        KernelLogger.logInfo("ContactFallback restarting on kernel $kernelId")
        fallbackMode.set(true)
        cardType = CardType.CONTACT
        KernelNativeGuard.runExclusive(spin, ContactFallbackStartAction(this))
        startReadLoop(fallbackGeneration.get())
    }

    fun sendSignal(signal: SpinEMVMessageSignal) {
        OnUpdateUiAction(signal, this).run()
    }

    fun handleOutcome(outcomeSet: SpinEMVOutcomeSet, generation: Int) {
        if (!generation.isCurrentGeneration && !onlineSent.get()) {
            outcomeSet.destroy()
            return
        }
        OnMessageSetAction(this, generation, outcomeSet).run()
    }

    /** Ends the loop of [generation]; null when a newer loop owns the reading gate. */
    fun finishReadLoop(generation: Int): ReadLoopExit? = synchronized(readGenerationLock) {
        if (!generation.isCurrentGeneration) return null
        loopActive.set(false)
        ReadLoopExit(readStopped.getAndSet(false), restartRequested.getAndSet(false), exitSignal.getAndSet(null))
    }

    fun notifyStopped() {
        KernelLogger.logInfo("InternalReader read loop stopped by the reader")
        state = KernelState.Retry
        restartPolling()
    }

    fun restartReading() {
        restartState.restarted = true
        startReadLoop(restartGeneration.get())
    }

    fun deliverExitSignal(signal: SpinEMVMessageSignal) {
        sendSignal(signal)
    }

    /** Continues the card exchange with the command the kernel returned after the online response. */
    fun resumeKernel() {
        val command = pendingResponse.getAndSet(null) ?: return
        val generation = synchronized(readGenerationLock) {
            pendingCommand.set(command)
            readGeneration.incrementAndGet()
        }
        startReadLoop(generation)
    }

    fun fail(reason: String) {
        KernelLogger.logError("InternalReader failed: $reason")
        finished.set(true)
        state = KernelState.Error(KernelError.UnexpectedError)
        release()
    }

    private fun restartPolling() {
        if (isCancelled.get() || stopRequested.get() || finished.get()) return
        deviceManager?.startPolling(nativeReaderEnabled, activity)
    }

    private fun release() {
        stopRequested.set(true)
        synchronized(readGenerationLock) { readGeneration.incrementAndGet() }
        spin.unsetMessageListener()
        scope.cancel()
    }

    private fun reset(generation: Int) {
        synchronized(readGenerationLock) {
            if (generation.isCurrentGeneration) kernelBusy.set(false)
        }
    }

    private fun finishTransaction(generation: Int) {
        reset(generation)
        finished.set(true)
        KernelNativeGuard.runOrdered(spin) { it.endTransaction() }
        state = KernelState.Finished
        release()
    }

    private fun onOutcome(outcomeSet: SpinEMVOutcomeSet, result: KernelState) {
        finished.set(true)
        state = result
        outcomeSet.destroy()
        release()
    }

    companion object {
        /**
         * Calls one of the reader's members through a resolver that looks the member up from a
         * hidden table; the resolver is not in the tree.
         */
        @JvmStatic
        fun invokeHook(a: Int, b: Int, c: Int, args: Array<Any?>, d: Int, e: Int, f: Int): Any? =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun launchJob(args: Array<Any?>, a: Int, b: Int, c: Int, d: Int, e: Int, f: Int): Any? =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun accessAlreadyCancelled(args: Array<Any?>, a: Int, b: Int, c: Int, d: Int, e: Int, f: Int): Any? =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun getAtomicFlag(args: Array<Any?>, a: Int, b: Int, c: Int, d: Int, e: Int, f: Int): Any? =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun getContext(reader: InternalReader): Context = reader.context

        @JvmStatic
        fun getSpin(reader: InternalReader): ISpinEMV = reader.spin

        @JvmStatic
        fun getCardType(reader: InternalReader): CardType = reader.cardType

        @JvmStatic
        fun getCallBack(reader: InternalReader): KernelCallBack = reader.callBack

        @JvmStatic
        fun accessCallBack(reader: InternalReader): KernelCallBack = reader.callBack

        @JvmStatic
        fun accessPrimaryField(reader: InternalReader): KernelCallBack = reader.callBack

        @JvmStatic
        fun accessSecondaryField(reader: InternalReader): Context = reader.context

        @JvmStatic
        fun getTransactionState(reader: InternalReader): TransactionState = reader.restartState

        @JvmStatic
        fun getCancelledFlag(reader: InternalReader): AtomicBoolean = reader.isCancelled

        @JvmStatic
        fun getStoppedFlag(reader: InternalReader): AtomicBoolean = reader.stopRequested

        @JvmStatic
        fun getFinishedFlag(reader: InternalReader): AtomicBoolean = reader.finished

        @JvmStatic
        fun accessTrxFinished(reader: InternalReader): AtomicBoolean = reader.finished

        @JvmStatic
        fun isFlagSet(reader: InternalReader): Boolean = reader.onlineResponseHandled.get()

        @JvmStatic
        fun setKernelState(reader: InternalReader, state: KernelState) {
            reader.state = state
        }

        @JvmStatic
        fun restartPolling(reader: InternalReader) = reader.restartPolling()

        @JvmStatic
        fun resetReader(reader: InternalReader, generation: Int) = reader.reset(generation)

        @JvmStatic
        fun resetReader(reader: InternalReader) = reader.reset(reader.readGeneration.get())

        @JvmStatic
        fun accessReset(reader: InternalReader) = reader.reset(reader.readGeneration.get())

        @JvmStatic
        fun stopReader(reader: InternalReader) {
            reader.stopRequested.set(true)
        }

        @JvmStatic
        fun accessRelease(reader: InternalReader) = reader.release()

        @JvmStatic
        fun accessClear(reader: InternalReader) {
            reader.pendingResponse.set(null)
            reader.pendingCommand.set(null)
        }

        @JvmStatic
        fun finishTransaction(reader: InternalReader, generation: Int) = reader.finishTransaction(generation)

        @JvmStatic
        fun handleUiMessage(reader: InternalReader, signal: SpinEMVMessageSignal?) {
            if (signal != null) reader.sendSignal(signal)
        }

        @JvmStatic
        fun onAidSelected(reader: InternalReader, aid: String) {
            KernelLogger.logInfo("InternalReader aid selected $aid")
            reader.selectedAid = aid
        }

        @JvmStatic
        fun onTryAnotherInterface(reader: InternalReader, outcomeSet: SpinEMVOutcomeSet, generation: Int) {
            outcomeSet.destroy()
            reader.reset(generation)
            synchronized(reader.readGenerationLock) { reader.advanceGeneration(reader.fallbackGeneration, generation) }
            reader.restartWithKernel(SpinEMVKernelID.CONTACT_KERNEL_ID)
        }

        @JvmStatic
        fun onOnlineRequest(reader: InternalReader, outcomeSet: SpinEMVOutcomeSet) {
            reader.onlineStarted.set(true)
            reader.onlineSent.set(true)
            reader.awaitingOnline.set(true)
            val data = outcomeSet.dataRecord ?: ByteArray(0)
            reader.state = KernelState.ReaderResult(data, reader.selectedAid, outcomeSet.kernelID?.toString() ?: "")
        }

        @JvmStatic
        fun onApproved(reader: InternalReader, outcomeSet: SpinEMVOutcomeSet) = reader.onOutcome(outcomeSet, KernelState.Finished)

        @JvmStatic
        fun onDeclined(reader: InternalReader, outcomeSet: SpinEMVOutcomeSet) = reader.onOutcome(outcomeSet, KernelState.Finished)

        @JvmStatic
        fun onEndApplication(reader: InternalReader, outcomeSet: SpinEMVOutcomeSet) =
            reader.onOutcome(outcomeSet, KernelState.Error(KernelError.UnexpectedError))
    }
}
