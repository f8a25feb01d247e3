package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import runtime.strings.cipher.StringCipher
import runtime.strings.cipher.StringCipherState

class DspreadReader(
    private val context: Context
) : NfcReader {

    private var posService: QPOSService? = null
    private var ready = false
    private var cardListener: CardListener? = null

    @JvmField
    var label: String

    init {
        val decoded = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.getOffsetBefore("", 0) + 1, decoded)
        label = (decoded[0] as String).intern()
    }

    private val responseChannel = Channel<ByteArray>(Channel.RENDEZVOUS)
    private val handler: Handler? = Looper.myLooper()?.let { Handler(it) }
    private val job: CompletableJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    private val posServiceListener = object {}
    private val usbDevice: UsbDevice?

    init {
        // Keeps asking until a device name list is available.
        var deviceNames = USBClass().collectDeviceNames(context)
        while (deviceNames == null) {
            deviceNames = USBClass().collectDeviceNames(context)
        }
        @Suppress("UNCHECKED_CAST")
        val names = (deviceNames as Collection<CharSequence>).toTypedArray()
        val deviceName = names[0] as String
        usbDevice = USBClass.listDevices()[deviceName]
        initService()
    }

    companion object {
        private var opaqueSeed = 0
        private var opaqueState = 1
        private var stringTable: ByteArray? = null
        private var tableOffset: Int
        private var flowResult: Int
        private var flowFlag: Int
        private var cipherKey: Long

        init {
            tableOffset = 0
            loadStringTable()
            flowResult = 0
            flowFlag = 1
            cipherKey = 500801065697221381L
        }

        // Opaque predicate on the mixed arguments picks which of the two flows runs.
        @JvmStatic
        fun dispatch(op: Int, args: Array<Any?>, k1: Int, k2: Int, k3: Int, k4: Int, k5: Int): Any? {
            val notK1 = k1.inv()
            val notK3 = k3.inv()
            val lowMask = (notK1 or notK3 or k5).inv()
            val notK5 = k5.inv()
            val midMask = (notK1 or notK5).inv() or (notK3 or k1 or k5).inv()
            val highMask = (k5 or notK1).inv() or (notK3 or notK5).inv()
            val linear = k1 + k3 + k2 + -1255669517 * op + 533247121 * k4
            val linearSquared = linear * linear
            val mixed = k1 * -122328301 - 2132886715 + k3 * -122328301 + lowMask * 272 + midMask * 272 +
                highMask * 272 + k2 * -122328029 + op * -1196579527 + k4 * 656595923 + linearSquared * 138215424
            if (k1 * -1895547823 - 858849280 + -1895547823 * k3 + lowMask * -204618832 + midMask * -204618832 +
                -204618832 * highMask + -2100166656 * k2 + 760610816 * op + -1057882112 * k4 +
                1344208896 * linearSquared + mixed * mixed * -833028096 != 1
            ) {
                return runSecondaryFlow(args)
            }
            return runPrimaryFlow(args)
        }

        private fun decodeString(text: String?, length: Int, out: Array<Any?>) {
            var source: Any? = text
            val evenCheck = 2 % 2
            if (text != null) {
                val step = opaqueSeed + 89
                opaqueState = step % 128
                val stepParity = step % 2
                source = text.toCharArray()
            }
            val chars = source as CharArray?
            val state = StringCipherState()
            val decoded = StringCipherState.prepare(cipherKey xor 0x2352AFCD87350586L, chars, length)
            state.index = 4
            while (state.index < decoded.size) {
                state.offset = state.index - 4
                decoded[state.index] = StringCipher.decodeChar(
                    decoded[state.index].code xor decoded[state.index % 4].code, state.offset, cipherKey
                )
                StringCipher.advance(state, state)
            }
            val result = String(decoded, 4, decoded.size - 4)
            val nextStep = opaqueSeed + 1
            opaqueState = nextStep % 128
            if (nextStep % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = result
        }

        // Turns the decoded receiver into the list of interpreter codes via reflection.
        private fun parseCodes(table: ByteArray, receiver: String, separator: String): IntArray {
            try {
                val partsOwnerOut = arrayOfNulls<Any>(1)
                decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], partsOwnerOut)
                val partsOwner = Class.forName(partsOwnerOut[0] as String)
                val partsNameOut = arrayOfNulls<Any>(1)
                decodeTableString(table[39].toInt(), 136.toShort(), table[140], partsNameOut)
                val partsName = partsNameOut[0] as String
                val partsParamOut = arrayOfNulls<Any>(1)
                decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], partsParamOut)
                val parts = partsOwner.getMethod(partsName, Class.forName(partsParamOut[0] as String))
                    .invoke(receiver, separator) as Array<*>
                val codes = IntArray(parts.size)
                for (index in parts.indices) {
                    val valueOwnerOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[163].toInt(), 140.toShort(), table[34], valueOwnerOut)
                    val valueOwner = Class.forName(valueOwnerOut[0] as String)
                    val factoryNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[10].toInt(), 156.toShort(), table[52], factoryNameOut)
                    val factoryName = factoryNameOut[0] as String
                    val factoryParamOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], factoryParamOut)
                    val boxed = valueOwner.getMethod(factoryName, Class.forName(factoryParamOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOwnerOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[163].toInt(), 140.toShort(), table[34], unboxOwnerOut)
                    val unboxOwner = Class.forName(unboxOwnerOut[0] as String)
                    val unboxNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[13].toInt(), 162.toShort(), table[36], unboxNameOut)
                    codes[index] = unboxOwner.getMethod(unboxNameOut[0] as String).invoke(boxed) as Int
                }
                return codes
            } catch (failure: Throwable) {
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }
        }

        private fun runPrimaryFlow(args: Array<Any?>): Any? {
            val reader = args[0] as DspreadReader
            val interpreter = FlowInterpreter(reader)
            val table = stringTable!!
            val seed = table[243]
            val receiverOut = arrayOfNulls<Any>(1)
            decodeTableString(seed - 1, 1727.toShort(), (seed - 1).toByte(), receiverOut)
            val receiver = receiverOut[0] as String
            val separatorLength = table[52].toInt()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(separatorLength, (separatorLength or 0x79).toShort(), table[243], separatorOut)
            val separator = separatorOut[0] as String
            val codes = parseCodes(table, receiver, separator)

            var pc = 0
            while (true) {
                var next = pc + 1
                when (interpreter.step(codes[pc])) {
                    -11 -> next = 19
                    -10 -> {
                        interpreter.step(23)
                        next = if (interpreter.result != 57) 1 else 17
                    }
                    -9 -> next = 20
                    -8 -> next = 22
                    -7 -> {
                        interpreter.step(35)
                        if (interpreter.result == 0) {
                            next = 16
                        }
                    }
                    -6 -> {
                        interpreter.register = 1
                        interpreter.step(3)
                        interpreter.step(8)
                        flowResult = interpreter.result
                    }
                    -5 -> {
                        interpreter.register = flowFlag
                        interpreter.step(13)
                    }
                    -4 -> {
                        interpreter.step(63)
                        return interpreter.result != 0
                    }
                    -3 -> {
                        pc = 8
                        continue
                    }
                    -2 -> {
                        pc = 6
                        continue
                    }
                    -1 -> {
                        pc = 3
                        continue
                    }
                }
                pc = next
            }
        }

        private fun runSecondaryFlow(args: Array<Any?>): Any? {
            val reader = args[0] as DspreadReader
            val flag = if (args[1] as Boolean) 1 else 0
            val interpreter = FlowInterpreter(reader, flag)
            val table = stringTable!!
            val receiverSeed = (table[243] - 1).toByte()
            val receiverOut = arrayOfNulls<Any>(1)
            decodeTableString(105, 2362.toShort(), receiverSeed, receiverOut)
            val receiver = receiverOut[0] as String
            val separatorLength = table[52].toInt()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(separatorLength, (separatorLength or 0x79).toShort(), table[243], separatorOut)
            val separator = separatorOut[0] as String
            val codes = parseCodes(table, receiver, separator)

            var pc = 0
            while (true) {
                val next = pc + 1
                try {
                    when (interpreter.step(codes[pc])) {
                        -14 -> {
                            pc = 29
                            continue
                        }
                        -13 -> {
                            pc = 23
                            interpreter.step(23)
                            if (interpreter.result != 48) {
                                pc = 1
                            }
                            continue
                        }
                        -12 -> {
                            interpreter.register = 1
                            interpreter.step(3)
                            interpreter.step(4)
                            interpreter.register = interpreter.operand.hashCode()
                            interpreter.step(13)
                        }
                        -11 -> {
                            interpreter.step(11)
                            throw interpreter.operand as Throwable
                        }
                        -10 -> {
                            pc = 30
                            continue
                        }
                        -9 -> {
                            pc = 32
                            continue
                        }
                        -8 -> {
                            interpreter.step(35)
                            pc = if (interpreter.result == 0) 21 else next
                            continue
                        }
                        -7 -> {
                            interpreter.register = 1
                            interpreter.step(3)
                            interpreter.step(8)
                            flowResult = interpreter.result
                        }
                        -6 -> {
                            interpreter.register = flowFlag
                            interpreter.step(13)
                        }
                        -5 -> return null
                        -4 -> {
                            pc = 11
                            continue
                        }
                        -3 -> {
                            pc = 9
                            continue
                        }
                        -2 -> {
                            interpreter.register = 2
                            interpreter.step(3)
                            interpreter.step(4)
                            val target = interpreter.operand as DspreadReader
                            interpreter.step(8)
                            target.ready = interpreter.result != 0
                        }
                        -1 -> {
                            pc = 5
                            continue
                        }
                    }
                } catch (failure: Throwable) {
                    // Failures at steps 24..28 are handed back to the interpreter; others propagate.
                    if (next < 25 || next > 29) {
                        throw failure
                    }
                    interpreter.pendingError = failure
                    interpreter.step(26)
                    pc = 22
                    continue
                }
                pc = next
            }
        }

        private fun decodeTableString(lastIndex: Int, start: Short, seed: Byte, out: Array<Any?>) {
            val table = stringTable
            var value = start + 4
            val bytes = ByteArray(lastIndex + 1)
            var delta = 118 - seed
            var position: Int
            var count: Int
            var finished = false
            if (table == null) {
                count = 0
                position = value
            } else {
                position = value
                value = delta
                bytes[0] = value.toByte()
                count = 1
                if (lastIndex == 0) {
                    finished = true
                } else {
                    delta = table[position].toInt()
                }
            }
            while (!finished) {
                value -= delta
                position++
                val slot = count
                bytes[slot] = value.toByte()
                count = slot + 1
                if (slot == lastIndex) {
                    break
                }
                delta = table!![position].toInt()
            }
            // Each byte becomes one char with a zero high byte.
            out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
        }
    }
}
