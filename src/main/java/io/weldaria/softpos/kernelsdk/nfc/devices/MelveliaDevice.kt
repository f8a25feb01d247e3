/*
 * Adapts the POS device manager's contactless, contact and magnetic-stripe readers to the
 * WeldariaDeviceManager interface. Construction fetches all three readers from the
 * POSDeviceManager singleton. startPolling(true) arms them together, and whichever handler fires
 * records its kind in the shared cardType and notifies the card listener. transceive then routes
 * APDUs by cardType. startPolling(false) goes through bindActivity and attachActivity, which reset
 * cardType and disconnect and cancel the contactless reader.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.content.Context
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import codec.runtime.state.DecodeCursor
import com.melvelia.basesdk.POSDeviceManager
import com.melvelia.basesdk.device.icc.ICCCardDevice
import com.melvelia.basesdk.device.msr.MSRDevice
import com.melvelia.basesdk.device.picc.OnPICCCardHandleListener
import com.melvelia.basesdk.device.picc.PICCCardDevice
import com.melvelia.basesdk.device.picc.PICCCardSearchResult
import io.weldaria.softpos.kernelsdk.`KernelCrashReporting$createSentry8$1`
import io.weldaria.softpos.kernelsdk.data.CardSwipeData
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.utils.CellInfoList
import kotlin.math.sign

class MelveliaDevice(var context: Context) : WeldariaDeviceManager() {

    /**
     * Built once at construction and returned by getDeviceName. The seed, length and offset passed
     * to decode come from platform calls on fixed inputs.
     */
    private val deviceName: String = run {
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        decode(
            (12509 - packedPosition.sign).toChar(),
            ExpandableListView.getPackedPositionGroup(0L) + 13,
            ViewConfiguration.getJumpTapTimeout() shr 16
        ).intern()
    }
    private lateinit var posManager: POSDeviceManager
    private lateinit var piccDevice: PICCCardDevice
    internal lateinit var iccDevice: ICCCardDevice
    private lateinit var msrDevice: MSRDevice
    /**
     * Written by the reader handlers and read by transceive to pick a reader. UNDETERMINED means
     * no card has been seen since the last reset.
     */
    internal var cardType: CardType = CardType.UNDETERMINED

    /**
     * Stays null until setCardListener is called. Every notify site uses a safe call or an early
     * return, so a detection without a listener only updates cardType.
     */
    internal var cardListener: CardListener? = null

    init {
        posManager = POSDeviceManager.getInstance()
        piccDevice = posManager.piccCardDevice
        iccDevice = posManager.iccCardDevice
        msrDevice = posManager.msrDevice
    }

    override fun getDeviceName(): String {
        return deviceName
    }

    override fun transceive(data: ByteArray): ByteArray {
        // Only CONTACT goes to the ICC handler. UNDETERMINED, MAGNETIC and CONTACTLESS all go to
        // the contactless CPU card.
        if (cardType == CardType.CONTACT) {
            return iccDevice.cpuCardHandler.transmit(data)
        }
        return piccDevice.cpuCard.transmit(data)
    }

    override fun startPolling(enable: Boolean, activity: Activity?) {

        if (enable) {
            // All three readers get the same 60000 argument and share one device. Each handler
            // overwrites cardType, so the last reader to report sets the value transceive sees.
            piccDevice.listenForCard(object : OnPICCCardHandleListener() {
                override fun handleCardReaderResult(resultCode: Int, result: PICCCardSearchResult?) {
                    if (resultCode == 1) {
                        cardType = CardType.CONTACTLESS
                        piccDevice.cpuCard.connect()
                        cardListener?.onError(CardType.CONTACTLESS.id)

                    }
                }
            }, 60000)
            iccDevice.listenForCard(IccCardHandler(this@MelveliaDevice), 60000)
            msrDevice.listenForSwipe(MsrCardHandler(this@MelveliaDevice), 60000)
            // Returning here skips the teardown path, so the readers armed above stay listening.
            return
        }

        // When polling is disabled, cardType is reset through bindActivity. The activity is only
        // passed along.
        bindActivity(activity)
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun setCardListener(listener: CardListener?) {
        cardListener = listener
    }

    override fun bindActivity(activity: Activity?) {
        // bindActivity clears cardType unconditionally, whereas attachActivity on its own only
        // clears a CONTACTLESS state.
        cardType = CardType.UNDETERMINED
        attachActivity(activity)
    }

    override fun attachActivity(activity: Activity?) {
        // A CONTACT or MAGNETIC cardType survives a direct attachActivity call.
        if (cardType == CardType.CONTACTLESS) {
            cardType = CardType.UNDETERMINED
        }

        // Each step is wrapped separately, so a throwing disconnect still lets cancel run.
        // Exceptions from both are discarded.
        runCatching {
            piccDevice.cpuCard.disconnect()
        }

        runCatching {
            piccDevice.cancel()
        }
    }

    override fun supportsPolling(): Boolean {
        return true
    }

    companion object {
        private val ENCODED = charArrayOf()
        private const val DECODE_KEY = -4341759133161459851L

        // Recovers an obfuscated string from ENCODED, starting at offset.
        private fun decode(seed: Char, length: Int, offset: Int): String {
            val cursor = DecodeCursor()
            // The first pass stores one decoded value per position, reading ENCODED from offset
            // through offset + length - 1.
            val codes = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                codes[index] = CellInfoList.decodeChar(
                    CardSwipeData.charCode(ENCODED[offset + index]),
                    index,
                    DECODE_KEY,
                    seed
                )
                // advance is the only step that moves cursor.index, so both loops depend on it to
                // terminate.
                `KernelCrashReporting$createSentry8$1`.advance(cursor, cursor)
            }
            val chars = CharArray(length)
            cursor.index = 0
            // The second pass narrows each Long through Int to Char, which keeps its low 16 bits.
            while (cursor.index < length) {
                chars[cursor.index] = codes[cursor.index].toInt().toChar()
                `KernelCrashReporting$createSentry8$1`.advance(cursor, cursor)
            }
            return String(chars)
        }
    }
}
