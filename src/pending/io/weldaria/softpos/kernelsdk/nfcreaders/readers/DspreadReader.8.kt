/*
 * Adapts a USB-attached card reader to the NfcReader contract. init builds a coroutine scope on
 * the IO dispatcher, a response channel and a dedicated handler thread, then hands off to connect.
 * A broadcast receiver handles permission grants and detach events, flipping the ready flag and
 * launching read on the shared scope when permission arrives. read asks for permission on matching
 * devices, then polls once a second until all are granted before calling itself again. The nested
 * USBClass companion holds shared static state plus two helpers that turn encoded text or a byte
 * table into strings.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcelable
import androidx.annotation.RequiresApi
import io.weldaria.softpos.kernelsdk.KernelSDK
import io.weldaria.softpos.kernelsdk.KernelUiMessage
import io.weldaria.softpos.kernelsdk.VasParser
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import reader.InternalReader
import reader.ReaderCursor

/**
 * init must run before reset, stopNfcListening or the receiver use context, scope or handler,
 * because those lateinit fields throw until assigned.
 */
class DspreadReader : NfcReader {

    /**
     * Set true only when the permission broadcast arrives and false on a matching detach;
     * isDeviceReady reports it unchanged.
     */
    private var ready: Boolean = false
    private var cardListener: CardListener? = null
    private lateinit var context: Context
    lateinit var label: String
    private lateinit var responseChannel: Channel<ByteArray>
    private lateinit var handler: Handler
    private lateinit var job: CompletableJob
    private lateinit var scope: CoroutineScope
    private lateinit var usbDevice: UsbDevice

    private companion object {
        private var branchCounter = 0
        private var stepCounter = 1
        private var byteTable: ByteArray? = null
        private var keyIndex = 0
    }


    // Device Implementation ------------------------------------------------------------------------------------------------------------------------------------
    inner class ReaderInfo {

        val mode: Int = 13837
        val mask: Int = 1376448

        /**
         * Returns the decimal text of foo's Int result, so the label is never empty. It is "0" if
         * the lambda yields exactly "Ӭ", and otherwise falls between 4462 and 4467. Each call
         * draws a fresh random value, so two calls can give different labels.
         */
        fun getReaderLabel(): String {

            return foo(
                1778, 7,
                0, "\uD920쫛恣軕⒟맄⡍꛿⠛뀝둢"
            ) {
                "요ӬÈ鄄JÔ焔ゲ፼ﬥ쿿홖ꕗ"
            }.toString()


        }


        /**
         * Picks one of four constant sets by range: 0..15, 16..127, 128..2047, and everything else
         * including negatives. For code 20, foo adds 1527 and 221 to a random 2677..2682, giving
         * 4425 to 4430.
         */
        fun access(code: Int): Int {
            when (code) {
                in 0..15 -> return foo(
                    23254, 56,
                    0, "ύ벊㐖ȖRe＊녝ˌ瀛킆￷sNூ眼윂"
                ) {
                    "͞üÛĭ"
                }


                in 16..127 -> return foo(
                    1527, 221,
                    0, "턊ŋȐɲ㦻쏣ꢂ燋욽ح\uF9AF腓"
                ) {
                    "筈月㟴롧﨤쇯ṠɎ߰ㄩ䎳즫ɶÑ"
                }


                in 128..2047 -> return foo(
                    2793, 142,
                    0, "½œ쩁勤뚚疇맱찂ꄐ☺骟ꐗﬖŕ"
                ) {
                    "玟ᩚ节읆毑Œ呫ý"
                }


                else -> return foo(
                    2814, 35,
                    0, "ɴʅ鸱ŞǼ⳼ǧʪ諲ٓϱ璑珙ꉈ"
                ) {
                    "밎둌ꏂÄáƛ蠴"
                }


            }

        }


        /**
         * Returns c when e yields exactly "Ӭ". Otherwise it returns a+b plus a value drawn from
         * 2677..2682 inclusive, newly drawn on every call.
         */
        fun foo(a: Int, b: Int, c: Int, d: String, e: () -> String): Int {
            val rval = e()
            if (rval == "Ӭ") return c
            return a + b + (2677..2682).random()
        }

    }

    override fun isDeviceReady(): Boolean = ready
    override fun deviceModel(): String = "POS-X-021"
    // Device Implementation ------------------------------------------------------------------------------------------------------------------------------------


    override suspend fun init(context: Context, cardListener: CardListener) {
        this.cardListener = cardListener
        this.context = context

        // Tears down any worker from an earlier init so repeated calls do not leave old coroutines
        // or the old looper thread running.
        if (::job.isInitialized) job.cancel()
        if (::handler.isInitialized) handler.looper.quit()
        // prepare workers
        job = SupervisorJob()
        // SupervisorJob keeps one failing child, such as a read launched by the receiver, from
        // cancelling the others in this scope.
        scope = CoroutineScope(Dispatchers.IO + job)
        responseChannel = Channel()
        val handlerThread = HandlerThread("DROIDPOS_Handler")
        handlerThread.start()
        // The handler runs on its own started looper thread, which disconnect or the next init
        // quits.
        handler = Handler(handlerThread.looper)

        connect(context, cardListener)

    }

    override suspend fun reset() {
        // Only unregisters the receiver; connect then runs with the context and listener saved by
        // init.
        destroy()
        connect(context, cardListener)
    }

    private fun destroy() {
        // unregister receiver
        try {
            // Unregistering twice throws IllegalArgumentException, which is swallowed so reset,
            // stopNfcListening and the detach path can each call destroy in any order.
            context.unregisterReceiver(usbReceiver)
        } catch (e: IllegalArgumentException) {
            // receiver is no longer registered
        }
    }


    override suspend fun startNFCListening() {

    }

    override suspend fun stopNfcListening() {
        destroy()
    }

    override suspend fun startPolling() {

    }

    override suspend fun stopPolling() {

    }

    override suspend fun turnRFDriverOff() {

    }

    override suspend fun turnRFDriverOn() {

    }

    override suspend fun disconnect() {
        // Cancels every coroutine launched on scope, including a read still polling for
        // permission, and stops the handler thread; the receiver stays registered.
        if (::job.isInitialized) job.cancel()
        if (::handler.isInitialized) handler.looper.quit()
    }

    private val usbReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        override fun onReceive(context: Context, intent: Intent) {

            // a device has been attached or detached
            if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent.action) {
                // Locks on the receiver object itself, so detach and permission handling never
                // interleave.
                synchronized(this) {
                    (intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice?)?.let { device ->
                        if (::usbDevice.isInitialized && usbDevice.deviceName == device.deviceName) {
                            // Only a detach whose device name equals the stored usbDevice clears
                            // readiness and unregisters this receiver.
                            ready = false
                            destroy()
                        }
                    }
                }
            }

            // permission granted
            if (XActivity.ACTION_USB_PERMISSION == intent.action) {
                synchronized(this) {
                    (intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice?)?.let { device ->


                        // call method to set up device communication
                        ready = true
                        // Starts a fresh read on the IO scope; with a null listener no read
                        // starts, yet ready is still set.
                        cardListener?.let { it1 -> scope.launch { read(context, it1, 1) } }
                    }
                }
            }
        }
    }


    suspend fun read(context: Context, cardListener: CardListener, loop: Int) {

        try {

            // request authorization to access device
            USBClass.init(context)
            USBClass.connect()
            USBClass.open()
            var authRequired = false

            for (device in USBClass.list()) {

                // An empty label would match every device; otherwise only devices whose
                // manufacturer name equals the label are handled. Each matching device that
                // already has permission triggers onDiscoveryStarted in this pass.
                if (ReaderInfo().getReaderLabel().isEmpty() || device.manufacturerName == ReaderInfo().getReaderLabel()) {
                    if (!USBClass.hasPermission(device)) {
                        authRequired = true
                        USBClass.requestPermission(device)
                    } else {
                        cardListener.onDiscoveryStarted()
                    }
                }

            }

            // Polls every 1000 ms while any matching device still lacks permission. Once all are
            // granted it runs read again, which now finds permissions in place and reports
            // discovery, then leaves the loop.
            while (authRequired) {

                delay(1000)
                var permissionGranted = true
                for (device in USBClass.list()) {

                    // Unlike the first pass, this check has no empty-label shortcut.
                    if (!USBClass.hasPermission(device) && device.manufacturerName == ReaderInfo().getReaderLabel()) {
                        permissionGranted = false
                        break
                    }
                }
                if (permissionGranted) {
                    authRequired = false
                    read(context,cardListener,1)
                    break
                }

            }
        } catch (e: Exception) {
            // Failures from the USB calls or the recursive read go to the listener instead of
            // propagating. Cancelling the scope surfaces as CancellationException, which is an
            // Exception, so it is reported the same way.
            cardListener.onError(e)
        }


    }

    class USBClass {

        companion object {
            private var branchCounter = 0
            private var stepCounter = 1
            private var charKey: Char = '\u0000'
            private var usbManager: UsbManager? = null
            @JvmField
            var deviceList: HashMap<String, UsbDevice>? = null
            private var longKey: Long = 0L
            private var keyIndex = 0
            private var intKey = 0
            private var permissionIntent: PendingIntent? = null
            private var byteTable: ByteArray? = null
            private var guardResult = 0
            private var guardSeed = 0
            private var spareGuard = 0
            private var spareSeed = 0

            /**
             * Runs once when USBClass is first used, resetting counters and calling the two
             * initialisers before the guard check.
             */
            init {
                keyIndex = 0
                byteTable = null
                initByteTable()
                guardResult = 0
                guardSeed = 1
                spareGuard = 0
                spareSeed = 1
                initCharKeys()
                // guardSeed + 31 is even, so this check never throws
                val guard = guardSeed + 31
                // With guardSeed 1 the guard is 32, so guardResult becomes 32.
                guardResult = guard % 128
                if (guard % 2 != 0) {
                    throw NullPointerException()
                }
            }

            // Decodes an encoded string: both key strings are copied and seeded, then each char of
            // cipherText is mixed with the evolving key state and the static keys; the result goes to out[0].
            @JvmStatic
            private fun decodeChars(cipherText: String?, seed: Char, shift: Int, keyB: String?, keyA: String?, out: Array<Any?>) {
                val keyAChars: CharArray? = keyA?.toCharArray()
                val keyBChars: CharArray?
                if (keyB != null) {
                    // Each non-null keyB sets stepCounter to (branchCounter + 71) mod 128; for
                    // example, 0 gives 71.
                    val step = branchCounter + 71
                    stepCounter = step % 128
                    keyBChars = keyB.toCharArray()
                } else {
                    keyBChars = null
                }
                val textChars: CharArray?
                if (cipherText != null) {
                    textChars = cipherText.toCharArray()
                    val step = stepCounter + 3
                    // With stepCounter 71 this sets branchCounter to 74.
                    branchCounter = step % 128
                } else {
                    textChars = null
                }
                val reader = InternalReader()
                // keyA, keyB and cipherText must be non-null or the !! calls throw
                // NullPointerException. keyB needs at least three chars for the shift on index 2,
                // and keyA needs four once the text reaches four chars, for the index % 4 reads.
                val length = keyAChars!!.size
                val stateA = CharArray(length)
                val length1 = keyBChars!!.size
                val stateB = CharArray(length1)
                System.arraycopy(keyAChars, 0, stateA, 0, length)
                System.arraycopy(keyBChars, 0, stateB, 0, length1)
                // Seeds the copies, not the caller's keys: the first char of stateA is xored with
                // seed and the third of stateB is raised by shift.
                stateA[0] = (stateA[0].code xor seed.code).toChar()
                stateB[2] = (stateB[2].code + shift.toChar().code).toChar()
                val textLength = textChars!!.size
                val decoded = CharArray(textLength)
                reader.index = 0
                while (reader.index < textLength) {
                    // Both indices come from the reader state. stateB is read at one index, and
                    // both state arrays are written at the other, so the key changes with each
                    // output char.
                    val readIndex = ReaderCursor.nextKeyIndex(reader)
                    val writeIndex = KernelUiMessage.currentKeyIndex(reader)
                    KernelSDK.Builder.mixKey(reader, stateA[reader.index % 4].code * 32718, stateB[readIndex])
                    stateB[writeIndex] = VasParser.VasOutcome.mixChar(stateA[writeIndex].code * 32718, stateB[readIndex])
                    stateA[writeIndex] = reader.result
                    val position = reader.index
                    val textChar = textChars[reader.index]
                    // Each output char is the low 16 bits of the xor of the updated key char, the
                    // input char and the three static keys, each xored with the same 64-bit
                    // constant. The Int and Char conversions keep only 32 and 16 bits of the last
                    // two.
                    decoded[position] = (stateA[writeIndex].code.toLong() xor
                            textChar.code.toLong() xor
                            (longKey xor 0xf6291192cd94d6eeUL.toLong()) xor
                            (intKey.toLong() xor 0xf6291192cd94d6eeUL.toLong()).toInt().toLong() xor
                            (charKey.code.toLong() xor 0xf6291192cd94d6eeUL.toLong()).toInt().toChar().code.toLong()
                            ).toInt().toChar()
                    reader.index++
                }
                out[0] = String(decoded)
            }

            // Decodes an encoded string from byteTable by running differences; the result goes to out[0].
            @JvmStatic
            private fun decodeBytes(offset: Int, lengthKey: Int, seed: Short, out: Array<Any?>) {
                // value is the first output byte, and each later byte subtracts the next table
                // byte. For example, seed 100 gives 18, and a table byte of 5 makes the next 13. A
                // lengthKey above 1232 throws NegativeArraySizeException, and exactly 1232 fails
                // on the first write.
                var value = 118 - seed
                val length = 1232 - lengthKey
                var position = offset + 4
                val table = byteTable
                val bytes = ByteArray(length)
                var written: Int
                if (table == null) {
                    value = -value + length
                    written = 0
                } else {
                    written = 0
                }
                while (true) {
                    // position is bumped before use, so the first table byte read is at offset +
                    // 5.
                    position++
                    val next = written + 1
                    bytes[written] = value.toByte()
                    if (next == length) {
                        // each byte becomes one char with a zero high byte
                        out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    // Table bytes are signed, so a byte of -3 adds 3; value grows as an Int and
                    // only its low eight bits are stored.
                    value = -table!![position] + value
                    written = next
                }
            }
        }
    }

}
