/*
 * Drives a card reader that accepts either a contact card, through IccManager, or a contactless
 * card, through Android NFC reader mode, and reports whichever is presented first. Contact polling
 * runs on ioScope and NFC reader mode is switched on from callbackScope; the first card found sets
 * cardType, which then blocks any later card until bindActivity or attachActivity resets it.
 * transceive sends APDUs to the latched card, contact or contactless. closeIccManager and
 * disableReader cancel their scope's child jobs and release the hardware for each side. The
 * companion decodes the string constants the class uses.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.device.IccManager
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Log
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import e.b.a.InternalReaderLoopExit
import codec.reader.state.PairCipherIndex
import codec.reader.state.StringDecodeState
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager.Companion.isAlive
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.utils.CellInfoList
import io.weldaria.softpos.kernelsdk.utils.CellSignal
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class UrovoDevice(context: Context) : WeldariaDeviceManager() {

    /**
     * Decoded once per instance; the length argument is 1, since Color.red(0) is 0.
     */
    private val deviceName: String = decodeString("", Color.red(0) + 1).intern()
    /**
     * Acts as a latch: UNDETERMINED means no card has been accepted yet, and handleCard only acts
     * while it holds that value.
     */
    private var cardType: CardType = CardType.UNDETERMINED

    //******************** READER ***************
    private val iccManager = IccManager()
    /**
     * Parent of the contact polling coroutines; closeIccManager cancels only its children, so the
     * scope can launch again afterwards.
     */
    private val ioJob: CompletableJob = Job()
    private val ioScope = CoroutineScope(Dispatchers.IO + ioJob)

    //******************** NFC ***************
    private var nfcAdapter: NfcAdapter = NfcAdapter.getDefaultAdapter(context)
    /**
     * Set by connectIsoDep and cleared by closeIsoDepAsynchronously; transceive returns null while
     * it is null.
     */
    private var isoDep: IsoDep? = null
    /**
     * Applied as the IsoDep transceive timeout, in milliseconds.
     */
    private val timeout: Int = 600

    /**
     * Parent of the reader-mode and IsoDep-close coroutines; disableReader cancels its children.
     */
    private val callbackJob: CompletableJob = Job()
    private val callbackScope = CoroutineScope(Dispatchers.IO + callbackJob)
    /**
     * Events are dropped while no listener is set.
     */
    private var cardListener: CardListener? = null

    override fun getDeviceName() = deviceName

    /**
     * Sends one APDU to the latched card; it fails with ReaderException if no card has been
     * latched.
     */
    override fun transceive(data: ByteArray): ByteArray? {
        // A contact response longer than 1024 bytes cannot fit in this buffer.
        val responseBuffer = ByteArray(1024)
        val responseLength = ByteArray(2)

        val adpuResult: ByteArray? = when (cardType) {
            CardType.CONTACT -> {
                val length = iccManager.apduTransmit(
                    data,
                    data.size,
                    responseBuffer,
                    responseLength
                );
                // apduTransmit returns -1 on failure; otherwise the returned length trims the
                // buffer, so 5 gives the first 5 bytes.
                if (length != -1) {
                    responseBuffer.copyOfRange(0, length)
                } else {
                    // The message length is 1 minus the sign of the packed position, so it can
                    // only be 0, 1 or 2.
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val messageLength = 1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                    throw ReaderException(decodeString("", messageLength).intern())
                }
            }

            // Gives null instead of throwing if isoDep has already been closed.
            CardType.CONTACTLESS -> isoDep?.transceive(data)

            else -> {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                // Same sign trick: degrees equal to 0.0 give a length of 1.
                val messageLength = 1 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                throw ReaderException(decodeString("", messageLength).intern())
            }
        }
        return adpuResult;
    }

    /**
     * With isImmediate false this only resets state and returns. Otherwise it races contact
     * polling against NFC reader mode.
     */
    override fun startPolling(
        isImmediate: Boolean, activity: Activity?
    ) {
        if (!isImmediate) {
            bindActivity(activity)
            return
        }
        // open must return 0; otherwise no polling happens and there is no retry. The loop calls
        // activate with no delay until it returns something other than -1 or the job is cancelled.
        ioScope.launch {
            val atr = ByteArray(64)
            val openResult = iccManager.open(0.toByte(), 1.toByte(), 1.toByte())
            if (openResult == 0) {
                while (isActive) {
                    val cardActivationResult = iccManager.activate(atr)
                    if (cardActivationResult != -1) {
                        // Switches NFC reader mode off before the contact card is latched, so a
                        // tag tapped later is not picked up.
                        disableReader(null)
                        handleCard(CardType.CONTACT, null)
                        break
                    }
                }
            }
        }
        callbackScope.launch {
            // Reader mode is only enabled for a live activity; being launched on callbackScope, it
            // can be cancelled by disableReader before it runs.
            if (activity.isAlive()) {
                nfcAdapter.enableReaderMode(
                    activity,
                    androidNfcReaderCallback,
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
                        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    Bundle().apply {
                        // Adds an int option of 5000 to the reader-mode extras.
                        putInt("", 5000)
                    })
            }
        }
    }

    override fun supportsPolling() = true

    private var androidNfcReaderCallback = object : NfcAdapter.ReaderCallback {
        // Runs on the NFC reader thread for each tag found while reader mode is on.
        override fun onTagDiscovered(p0: Tag) {
            val techList = p0.techList.toList()
            val requiredTech = decodePairs(
                22 - TextUtils.lastIndexOf("", '0', 0),
                (96 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(),
                ""
            )
            // A tag without the required technology is ignored, and contact polling keeps running.
            if (requiredTech.intern() !in techList) return

            // Stops the contact side before the tag is latched, so only one card type stays
            // active.
            closeIccManager()
            handleCard(CardType.CONTACTLESS, p0)
        }
    }

    /**
     * Resets the latch but restarts only contact polling; NFC reader mode is not enabled again
     * here.
     */
    override fun attachActivity(activity: Activity?) {
        disableReader(activity)
        cardType = CardType.UNDETERMINED
        ioScope.launch {
            val atr = ByteArray(64)
            val openResult = iccManager.open(0.toByte(), 1.toByte(), 1.toByte())
            if (openResult == 0) {
                while (isActive) {
                    val cardActivationResult = iccManager.activate(atr)
                    if (cardActivationResult != -1) {
                        handleCard(CardType.CONTACT, null)
                        break
                    }
                }
            }
        }
    }

    /**
     * isoDep is set to null in finally, so it is cleared even when close throws.
     */
    private fun closeIsoDepAsynchronously() = callbackScope.launch {
        try {
            isoDep?.close()
        } catch (ex: Throwable) {
            KernelLogger.logDebug(Log.getStackTraceString(ex))
        } finally {
            isoDep = null
        }
    }

    override fun isReady() = true


    /**
     * Sets cardType before connecting, so a failed IsoDep connect still leaves the latch set until
     * the next reset. On success the listener gets the card type's id through onError.
     */
    private fun handleCard(cardType: CardType, tag: Tag?) {
        if (this.cardType != CardType.UNDETERMINED) return
        this.cardType = cardType
        if (cardType == CardType.CONTACTLESS && tag != null) {
            if (!connectIsoDep(tag)) return
        }
        cardListener?.onError(cardType.id)
    }

    private fun disableReader(activity: Activity?) {
        // The cancel runs before closeIsoDepAsynchronously launches, so the close coroutine itself
        // is not cancelled.
        callbackJob.cancelChildren()
        closeIsoDepAsynchronously()
        try {
            // Errors from disableReaderMode are logged and not passed on.
            nfcAdapter.disableReaderMode(activity)
        } catch (ex: Throwable) {
            KernelLogger.logDebug(Log.getStackTraceString(ex))
            return
        }
    }

    /**
     * Full reset: stops contact polling, turns off NFC and closes IsoDep, then clears the latch so
     * a new card can be accepted.
     */
    override fun bindActivity(activity: Activity?) {
        closeIccManager()
        disableReader(activity)
        cardType = CardType.UNDETERMINED
    }

    private fun connectIsoDep(tag: Tag): Boolean {
        // If IsoDep.get gives null, the safe calls do nothing and runCatching still counts as a
        // success.
        isoDep = IsoDep.get(tag);
        isoDep?.timeout = timeout;
        // A connect failure notifies onCardLost and makes handleCard skip the listener callback.
        return runCatching { isoDep?.connect() }.onFailure {
            cardListener?.onCardLost()
        }.isSuccess
    }

    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    /**
     * The steps run in a fixed order inside one try block, so an exception in one step skips the
     * steps after it.
     */
    private fun closeIccManager() {
        try {
            // Stops any activate loop before the card is deactivated and the reader closed.
            ioJob.cancelChildren()
            iccManager.deactivate()
            iccManager.IccClose()
            iccManager.close()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    companion object {
        // Key of the position-encoded strings
        private val stringKey = -1169483157080356956L

        // Table and table size of the pair-encoded strings
        private val pairTable = charArrayOf()
        private val pairTableSize = '\ue370'

        // Decodes a string whose characters are mixed with the key and their position
        private fun decodeString(encoded: String, length: Int): String {
            // The first four decoded chars act as a header. Each later char is XORed with header
            // char position % 4, passed through decodeChar with its offset past the header, and
            // the header is dropped from the result.
            val chars = encoded.toCharArray()
            val state = StringDecodeState()
            val decoded = StringDecodeState.unpack(stringKey xor 0x5073f969d655454bL, chars, length)
            state.position = 4
            while (state.position < decoded.size) {
                state.offset = state.position - 4
                decoded[state.position] = VasState.decodeChar(
                    decoded[state.position].code xor decoded[state.position % 4].code,
                    state.offset,
                    stringKey
                )
                CellInfoList.Companion.advance(state, state)
            }
            return String(decoded, 4, decoded.size - 4)
        }

        // Decodes a string whose characters are encoded in pairs over a square table
        private fun decodePairs(length: Int, shift: Byte, encoded: String): String {
            // Chars are decoded two at a time over a size × size alphabet indexed as row * size +
            // column. If the length is odd, its last char only has the shift subtracted.
            val chars = encoded.toCharArray()
            val state = InternalReaderLoopExit()
            val table = pairTable
            // The alphabet and its side length are unmasked on each call, and nothing is cached.
            val alphabet = CharArray(table.size) { CellSignal.Companion.unmask(table[it]) }
            val sizeChar = CellSignal.Companion.unmask(pairTableSize)
            val size = sizeChar.code
            val result = CharArray(length)
            val pairEnd: Int
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            if (pairEnd > 1) {
                state.loopIndex = 0
                while (state.loopIndex < pairEnd) {
                    state.exitChar = chars[state.loopIndex]
                    state.exitFlag = chars[state.loopIndex + 1]
                    // A pair of two identical chars is only shifted back.
                    if (state.exitChar == state.exitFlag) {
                        result[state.loopIndex] = (state.exitChar.code - shift).toChar()
                        result[state.loopIndex + 1] = (state.exitFlag.code - shift).toChar()
                    } else if (CellSignal.Companion.locate(
                            state, state, sizeChar, state, state, sizeChar, state, state, sizeChar, state, state,
                            sizeChar, state
                        ) == state.exitEnd
                    ) {
                        val firstIndex = PairCipherIndex.shiftedIndex(
                            state, state, sizeChar, sizeChar, state, state, sizeChar, sizeChar, state, sizeChar, state
                        )
                        val secondIndex = state.loopLimit * size + state.exitEnd
                        result[state.loopIndex] = alphabet[firstIndex]
                        result[state.loopIndex + 1] = alphabet[secondIndex]
                    } else if (state.loopCount == state.loopLimit) {
                        // A pair in the same row moves each column back by one, wrapping modulo
                        // size: column 0 becomes size - 1.
                        state.exitStart = (state.exitStart + size - 1) % size
                        state.exitEnd = (state.exitEnd + size - 1) % size
                        val firstIndex = state.loopCount * size + state.exitStart
                        val secondIndex = state.loopLimit * size + state.exitEnd
                        result[state.loopIndex] = alphabet[firstIndex]
                        result[state.loopIndex + 1] = alphabet[secondIndex]
                    } else {
                        // For any other pair, each char takes the other's column.
                        val firstIndex = state.loopCount * size + state.exitEnd
                        val secondIndex = state.loopLimit * size + state.exitStart
                        result[state.loopIndex] = alphabet[firstIndex]
                        result[state.loopIndex + 1] = alphabet[secondIndex]
                    }
                    state.loopIndex += 2
                }
            }
            // Every char, shifted ones included, is XORed with 0x359a as the last step.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            return String(result)
        }
    }

}
