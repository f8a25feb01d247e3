/*
 * Implements an NfcReader for a USB device whose setCardListener builds its work from the
 * companion byte table. Several strings are decoded from that table. A method found by reflection
 * splits one decoded string into parts, and two more reflective calls turn each part into an int
 * opcode. The opcodes are fed in order to a CardListenerMachine, and its result codes steer a jump
 * table. encodedData must be non-null before either public method runs, and predicateState and
 * predicateMirror are shared by every instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.SystemClock
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.util.Random
import kotlinx.coroutines.CoroutineScope

/**
 * The internal constructor limits creation of readers to this module.
 */
class DspreadReader internal constructor(
    private val context: Context,
    private val scope: CoroutineScope,
    private val usbDevice: UsbDevice
) : NfcReader {

    var label: String? = null
    private var cardListener: CardListener? = null
    private var posService: QPOSService? = null

    override fun setCardListener(listener: CardListener) {
        // The machine is given this reader and the listener. The listener reaches the cardListener
        // field only through the machine, in the -2 branch below.
        val machine = CardListenerMachine(this, listener)
        val seed = dataSeed
        // The !! throws NullPointerException if the table has not been loaded.
        val data = encodedData!!
        val sourceOut = arrayOfNulls<Any>(1)
        // decodeString returns its result through a one-element out array, and slot 0 is read
        // right after each call.
        decodeString((seed - 2).toShort().toInt(), 1800.toShort(), (data[243] - 1).toByte(), sourceOut)
        val source = sourceOut[0] as String
        val separatorKey = data[52].toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorKey.toInt(), (separatorKey.toInt() or 0x79).toShort(), data[243], separatorOut)
        val separator = separatorOut[0] as String

        // Split the encoded program into its parts via reflection.
        val parts: Array<*>
        try {
            val classOut = arrayOfNulls<Any>(1)
            decodeString(data[156].toInt(), (seed or 8).toShort(), data[34], classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(data[39].toInt(), 136.toShort(), data[140], methodOut)
            val methodName = methodOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(data[156].toInt(), (seed or 8).toShort(), data[34], paramOut)
            val paramClass = Class.forName(paramOut[0] as String)
            // The decoded source string is the receiver and the decoded separator is the only
            // argument. The result must be an array, or the cast fails.
            parts = targetClass.getMethod(methodName, paramClass).invoke(source, separator) as Array<*>
        } catch (t: Throwable) {
            // This unwraps the cause of a reflective invocation failure, so callers see the
            // underlying exception instead of the wrapper.
            throw t.cause ?: t
        }

        // Convert every part to an integer opcode.
        val opcodes = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            val opcode: Int
            try {
                val table = encodedData!!
                val parseKey = table[163].toShort()
                val parseWidth = 140.toShort()
                val parseClassOut = arrayOfNulls<Any>(1)
                decodeString(parseKey.toInt(), parseWidth, table[34], parseClassOut)
                val parseClass = Class.forName(parseClassOut[0] as String)
                val parseMethodOut = arrayOfNulls<Any>(1)
                decodeString(table[10].toInt(), 156.toShort(), table[52], parseMethodOut)
                val parseMethodName = parseMethodOut[0] as String
                val parseParamOut = arrayOfNulls<Any>(1)
                decodeString(table[156].toInt(), (dataSeed or 8).toShort(), table[34], parseParamOut)
                val parseParamClass = Class.forName(parseParamOut[0] as String)
                // The receiver is null, so the resolved method must be static.
                val parsed = parseClass.getMethod(parseMethodName, parseParamClass).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(table[163].toInt(), parseWidth, table[34], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueMethodOut = arrayOfNulls<Any>(1)
                decodeString(table[13].toInt(), 162.toShort(), table[36], valueMethodOut)
                // The second call takes no arguments and is invoked on the parsed value. Its
                // result must be an Int.
                opcode = valueClass.getMethod(valueMethodOut[0] as String).invoke(parsed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            opcodes[i] = opcode
        }

        // Run the opcodes on the machine until it signals the end.
        var index = 0
        while (true) {
            // By default execution moves to the next opcode. A branch either overrides next, or
            // sets index and uses continue to jump directly.
            var next = index + 1
            // Results -1 through -15 are control codes, and any other value falls through to index
            // plus one. The loop ends only through -5 or an exception, such as an index past the
            // end of opcodes.
            when (machine.execute(opcodes[index])) {
                -15 -> next = 9
                -14 -> {
                    index = 34
                    continue
                }
                -13 -> {
                    // For example, if -13 is returned at index 7, opcode 35 runs next. Execution
                    // then resumes at 33 if intValue is 0, or at 8 otherwise.
                    machine.execute(35)
                    if (machine.intValue == 0) {
                        next = 33
                    }
                }
                -12 -> {
                    machine.intOperand = 1
                    machine.execute(3)
                    machine.execute(8)
                    // The -12 and -7 branches run the same steps and store the result in different
                    // companion fields.
                    predicateState = machine.intValue
                }
                -11 -> {
                    // Branches -11 and -6 each load the field written by the other pair's partner
                    // as the operand for opcode 13.
                    machine.intOperand = predicateMirror
                    machine.execute(13)
                }
                -10 -> {
                    index = 1
                    continue
                }
                -9 -> {
                    index = 21
                    continue
                }
                -8 -> {
                    // This is a conditional jump to 20 when intValue is 0; otherwise execution
                    // falls through to next.
                    machine.execute(18)
                    if (machine.intValue == 0) {
                        index = 20
                        continue
                    }
                }
                -7 -> {
                    machine.intOperand = 1
                    machine.execute(3)
                    machine.execute(8)
                    predicateMirror = machine.intValue
                }
                -6 -> {
                    machine.intOperand = predicateState
                    machine.execute(13)
                }
                -5 -> return
                -4 -> {
                    index = 11
                    continue
                }
                -3 -> {
                    index = 22
                    continue
                }
                -2 -> {
                    machine.intOperand = 2
                    machine.execute(3)
                    machine.execute(4)
                    val reader = machine.objectValue as DspreadReader
                    machine.execute(4)
                    // The listener is assigned to the reader object taken from the machine, which
                    // is not necessarily this instance.
                    reader.cardListener = machine.objectValue as CardListener?
                }
                -1 -> {
                    index = 4
                    continue
                }
                else -> {
                }
            }
            index = next
        }
    }

    override fun isAvailable(): Boolean {
        val args = arrayOf<Any?>(this)
        // The elapsed-realtime milliseconds are truncated to Int before being passed on.
        val uptime = SystemClock.elapsedRealtime().toInt()
        val nextInt = Random().nextInt()
        // Everything is delegated to dispatch with this reader as the only argument, and its
        // result must be a Boolean.
        return dispatch(
            android.os.Process.getStartUptimeMillis().toInt(), args, 1055655166, nextInt,
            -1055655165, Random().nextInt(), uptime
        ) as Boolean
    }

    companion object {
        /**
         * These fields are shared by every DspreadReader in the process.
         */
        private var encodedData: ByteArray? = null
        private var dataSeed = 0
        private var predicateState = 0
        private var predicateMirror = 0
    }
}
