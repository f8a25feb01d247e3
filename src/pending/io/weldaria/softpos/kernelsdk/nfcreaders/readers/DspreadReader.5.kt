/*
 * Adapts a USB-attached Dspread QPOS reader to the NfcReader interface. Each instance keeps its
 * own Android context, USB device, QPOS service slot, main-thread handler, IO coroutine scope and
 * response channel. runCardProtocol builds a list of integers through reflective calls whose class
 * and method names come from decodeString over the shared encodedData bytes. It then feeds each
 * integer to a helper object's step method and lets the returned code choose a jump, a field read
 * from this reader, or a reflective call. The companion fields are shared by every instance, and
 * encodedData must be non-null before runCardProtocol runs.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.os.Looper
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel

// Card reader backed by a Dspread QPOS service.
class DspreadReader(
    private val context: Context,
    private val usbDevice: UsbDevice
) : NfcReader {

    /**
     * Exposed to Java as a plain public field with no accessor methods; nothing in this class
     * reads or writes it.
     */
    @JvmField
    var label: String? = null

    // ===== State =====
    private var cardListener: CardListener? = null
    /**
     * Starts null and changes only through opcode -4, which stores a popped value into the
     * posService of a popped DspreadReader.
     */
    private var posService: QPOSService? = null
    /**
     * A CONFLATED channel keeps only the latest ByteArray, so a new send replaces an unread
     * response instead of suspending or queuing.
     */
    private val responseChannel = Channel<ByteArray>(Channel.CONFLATED)

    /**
     * With SupervisorJob, a failing child coroutine does not cancel its siblings or the scope
     * itself.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread; opcode -26
     * hands it to the machine.
     */
    private val handler = Handler(Looper.getMainLooper())

    // ===== QPOS listener wrapper =====
    private val posServiceListener = object : PosServiceListener() {}

    // Builds an opcode list through reflection and runs it on a small stack machine;
    // a failure inside some opcode ranges resumes at a fixed recovery position.
    private fun runCardProtocol() {
        // The machine carries values between steps through intValue, pushValue, popped and
        // intResult, which the branches below set and read around each step call.
        val machine = InternalReadercardListener1(this)
        // The !! throws NullPointerException before any opcode runs if encodedData is still null.
        val data = encodedData!!

        // decodeString writes its result into slot 0 of a one-element array, and the cast to
        // String? lets a null result reach callers such as Class.forName.
        fun decode(first: Int, second: Short, key: Byte): String? {
            val out = arrayOfNulls<Any>(1)
            decodeString(first, second, key, out)
            return out[0] as String?
        }

        // receiver uses key data[243] minus one, while argument below uses data[243] itself; both
        // feed the call that yields the element array.
        val receiver = decode(554, 902.toShort(), (data[243] - 1).toByte())
        val argumentSeed = data[52].toInt()
        // The second value is the seed ORed with 0x79, so a seed of 0x06 gives 0x7F and a seed of
        // -1 stays -1.
        val argument = decode(argumentSeed, (argumentSeed or 0x79).toShort(), data[243])

        // Catching and rethrowing t.cause unwraps reflective invocation wrappers, so the caller
        // sees the invoked method's own exception; a throwable with no cause is rethrown as is.
        val elements = try {
            val type = Class.forName(decode(data[156].toInt(), (stringKey or 8).toShort(), data[34]))
            val name = decode(data[39].toInt(), 136.toShort(), data[140])
            val parameterType = Class.forName(decode(data[156].toInt(), (stringKey or 8).toShort(), data[34]))
            // A non-array result fails the cast inside the try and is rethrown unchanged, because
            // a ClassCastException has no cause.
            type.getMethod(name, parameterType).invoke(receiver, argument) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // There is one opcode per element, in the same order, so pc indexes both arrays alike.
        val opcodes = IntArray(elements.size)
        for (index in elements.indices) {
            val element = elements[index]
            // Each element passes through a one-argument static method and then a no-argument
            // method that must return Int; both classes come from the same decode of data[163],
            // 140 and data[34].
            opcodes[index] = try {
                val type = Class.forName(decode(data[163].toInt(), 140.toShort(), data[34]))
                val name = decode(data[10].toInt(), 156.toShort(), data[52])
                val parameterType = Class.forName(decode(data[156].toInt(), (stringKey or 8).toShort(), data[34]))
                val converted = type.getMethod(name, parameterType).invoke(null, element)
                val valueType = Class.forName(decode(data[163].toInt(), 140.toShort(), data[34]))
                val valueName = decode(data[13].toInt(), 162.toShort(), data[36])
                valueType.getMethod(valueName).invoke(converted) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        // pc is read inside the try, so an out-of-range position raises
        // ArrayIndexOutOfBoundsException, which the catch below handles like any other failure.
        var pc = 0
        while (true) {
            // Branches that `continue` skip the final pc = next; every other branch advances to pc
            // + 1.
            var next = pc + 1
            try {
                // Only codes -64 through -1 have branches; any other value, including every
                // positive code, does nothing and moves on to pc + 1.
                when (machine.step(opcodes[pc])) {
                    -64 -> { pc = 157; continue }
                    -63 -> {
                        // Two-way jump: after step(23), an intResult of 34 goes to 48 and any
                        // other value goes to 89.
                        machine.step(23)
                        pc = if (machine.intResult != 34) 89 else 48
                        continue
                    }
                    -62 -> { pc = 152; continue }
                    -61 -> {
                        machine.step(23)
                        // A nonzero intResult jumps to 1 and zero jumps to 140.
                        pc = if (machine.intResult != 0) 1 else 140
                        continue
                    }
                    -60 -> {
                        machine.step(52)
                        // This pattern also serves -57, -54, -51, -48, -41, -31, -23, -16, -10 and
                        // -6: after one step, zero jumps to the fixed target and any other value
                        // falls through to pc + 1.
                        if (machine.intResult == 0) { pc = 151; continue }
                    }
                    -59 -> { pc = 153; continue }
                    -58 -> { pc = 155; continue }
                    -57 -> {
                        machine.step(18)
                        if (machine.intResult == 0) { pc = 138; continue }
                    }
                    -56 -> { pc = 28; continue }
                    -55 -> { pc = 122; continue }
                    -54 -> {
                        machine.step(35)
                        if (machine.intResult == 0) { pc = 120; continue }
                    }
                    -53 -> { pc = 17; continue }
                    -52 -> { pc = 110; continue }
                    -51 -> {
                        machine.step(18)
                        if (machine.intResult == 0) { pc = 109; continue }
                    }
                    -50 -> { pc = 41; continue }
                    -49 -> { pc = 100; continue }
                    -48 -> {
                        machine.step(18)
                        if (machine.intResult == 0) { pc = 99; continue }
                    }
                    -47 -> {
                        // -47 and -40 share a shape: count 1, step 3, step 8, then store intResult
                        // in a companion field that outlives this call and every instance.
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(8)
                        savedValue = machine.intResult
                    }
                    -46 -> {
                        // -46 and -39 hand stateValue or savedValue back to the machine through
                        // intValue and step(13).
                        machine.intValue = stateValue
                        machine.step(13)
                    }
                    -45 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        // The popped value is replaced by its hash code; a null popped value
                        // throws at !! and goes to the catch.
                        machine.intValue = machine.popped!!.hashCode()
                        machine.step(13)
                    }
                    -44 -> {
                        machine.step(11)
                        // If the popped value is not a Throwable, the cast fails with
                        // ClassCastException, which the catch below also handles.
                        throw machine.popped as Throwable
                    }
                    -43 -> { pc = 68; continue }
                    -42 -> { pc = 84; continue }
                    -41 -> {
                        machine.step(35)
                        if (machine.intResult == 0) { pc = 82; continue }
                    }
                    -40 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(8)
                        stateValue = machine.intResult
                    }
                    -39 -> {
                        machine.intValue = savedValue
                        machine.step(13)
                    }
                    -38 -> { pc = 35; continue }
                    -37 -> { pc = 130; continue }
                    -36 -> { pc = 73; continue }
                    -35 -> {
                        // Count 2, then two pops: the first popped value is the receiver and the
                        // second is the single argument of an instance call whose result is
                        // discarded.
                        machine.intValue = 2
                        machine.step(3)
                        machine.step(4)
                        val target = machine.popped
                        machine.step(4)
                        val value = machine.popped
                        try {
                            // -data[153] widens the byte to Int before negating it, so a stored -5
                            // becomes 5.
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[10].toInt(), 1692.toShort(), data[13])
                            val parameterType = Class.forName(decode(data[1].toInt(), 1698.toShort(), data[127]))
                            type.getMethod(name, parameterType).invoke(target, value)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -34 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        // -34, -27, -26, -19 and -5 read one field of the popped object and push
                        // it back with step(2); the popped object must be a DspreadReader, or the
                        // cast throws.
                        machine.pushValue = (machine.popped as DspreadReader).usbDevice
                        machine.step(2)
                    }
                    -33 -> { pc = 60; continue }
                    -32 -> { pc = 56; continue }
                    -31 -> {
                        machine.step(28)
                        if (machine.intResult == 0) { pc = 55; continue }
                    }
                    -30 -> { pc = 50; continue }
                    -29 -> {
                        // Three pops give the receiver, then the first and second arguments of a
                        // two-parameter instance call.
                        machine.intValue = 3
                        machine.step(3)
                        machine.step(4)
                        val target = machine.popped
                        machine.step(4)
                        val firstValue = machine.popped
                        machine.step(4)
                        val secondValue = machine.popped
                        try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[25].toInt(), 1617.toShort(), data[36])
                            val firstType = Class.forName(decode(data[216].toInt(), 1628.toShort(), data[127]))
                            val secondType = Class.forName(decode(-data[337], 1645.toShort(), data[1525]))
                            type.getMethod(name, firstType, secondType).invoke(target, firstValue, secondValue)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -28 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        // Pops one value and pushes the same object back unchanged.
                        machine.pushValue = machine.popped
                        machine.step(2)
                    }
                    -27 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        machine.pushValue = (machine.popped as DspreadReader).posServiceListener
                        machine.step(2)
                    }
                    -26 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        machine.pushValue = (machine.popped as DspreadReader).handler
                        machine.step(2)
                    }
                    -25 -> { pc = 158; continue }
                    -24 -> { pc = 160; continue }
                    -23 -> {
                        machine.step(28)
                        if (machine.intResult == 0) { pc = 40; continue }
                    }
                    -22 -> { pc = 65; continue }
                    -21 -> { pc = 70; continue }
                    -20 -> {
                        machine.intValue = 2
                        machine.step(3)
                        machine.step(4)
                        val target = machine.popped
                        machine.step(4)
                        val value = machine.popped
                        val result = try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[20].toInt(), 1587.toShort(), data[140])
                            val parameterType = Class.forName(decode(data[164].toInt(), 1595.toShort(), data[127]))
                            // The Boolean result becomes 1 or 0 and goes to the machine through
                            // step(13), where later zero-tests can branch on it.
                            if (type.getMethod(name, parameterType).invoke(target, value) as Boolean) 1 else 0
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.intValue = result
                        machine.step(13)
                    }
                    -19 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        machine.pushValue = (machine.popped as DspreadReader).context
                        machine.step(2)
                    }
                    -18 -> { pc = 33; continue }
                    -17 -> { pc = 111; continue }
                    -16 -> {
                        machine.step(28)
                        if (machine.intResult == 0) { pc = 27; continue }
                    }
                    -15 -> { pc = 22; continue }
                    -14 -> {
                        machine.intValue = 2
                        machine.step(3)
                        machine.step(4)
                        val target = machine.popped
                        machine.step(4)
                        val value = machine.popped
                        try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[216].toInt(), 1570.toShort(), data[140])
                            val parameterType = Class.forName(
                                decode(data[263].toInt(), (stringKey or 0x584).toShort(), data[1525])
                            )
                            type.getMethod(name, parameterType).invoke(target, value)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -13 -> {
                        // Reads a static field value, since get is given a null receiver; -2 below
                        // does the same with another decoded class and field name.
                        val type = Class.forName(decode(data[263].toInt(), (stringKey or 0x584).toShort(), data[1525]))
                        val fieldSeed = data[5].toInt()
                        machine.pushValue = type.getField(decode(fieldSeed, (fieldSeed or 0x618).toShort(), data[128]))
                            .get(null)
                        machine.step(2)
                    }
                    -12 -> { pc = 20; continue }
                    -11 -> { pc = 101; continue }
                    -10 -> {
                        machine.step(28)
                        if (machine.intResult == 0) { pc = 16; continue }
                    }
                    -9 -> return
                    -8 -> { pc = 11; continue }
                    -7 -> { pc = 10; continue }
                    -6 -> {
                        machine.step(52)
                        if (machine.intResult == 0) { pc = 9; continue }
                    }
                    -5 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        machine.pushValue = (machine.popped as DspreadReader).posService
                        machine.step(2)
                    }
                    -4 -> {
                        machine.intValue = 2
                        machine.step(3)
                        machine.step(4)
                        val target = machine.popped as DspreadReader?
                        machine.step(4)
                        // Pops the target and then the value; the value may be null, but a null
                        // target throws at !!.
                        target!!.posService = machine.popped as QPOSService?
                    }
                    -3 -> {
                        machine.intValue = 1
                        machine.step(3)
                        machine.step(4)
                        val value = machine.popped
                        val result = try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val nameSeed = data[17].toInt()
                            val name = decode(nameSeed, (nameSeed or 0x5e1).toShort(), data[156])
                            val parameterType = Class.forName(decode(-data[1677], 1456.toShort(), data[1525]))
                            // Static call with one popped argument; its result is pushed for later
                            // opcodes.
                            type.getMethod(name, parameterType).invoke(null, value)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.pushValue = result
                        machine.step(2)
                    }
                    -2 -> {
                        val type = Class.forName(decode(-data[1677], 1456.toShort(), data[1525]))
                        machine.pushValue = type.getField(decode(data[1574].toInt(), 1501.toShort(), data[1501]))
                            .get(null)
                        machine.step(2)
                    }
                    -1 -> { pc = 62; continue }
                    else -> {}
                }
            } catch (t: Throwable) {
                // next is still the failing pc + 1 here. Failures with next in 85..89, 126..130 or
                // 146..152 resume at 83, 121 or 139, and anything else propagates. For example, a
                // failure at pc 127 gives next 128 and resumes at 121.
                next = when (next) {
                    in 85..89 -> 83
                    in 126..130 -> 121
                    in 146..152 -> 139
                    else -> throw t
                }
                // The caught throwable is pushed and step(26) runs before resuming, so code at the
                // recovery position can reach it.
                machine.pushValue = t
                machine.step(26)
            }
            pc = next
        }
    }

    companion object {
        /**
         * These fields are shared by all instances. The decode calls index encodedData up to 1677,
         * so it must hold at least 1678 bytes.
         */
        private var encodedData: ByteArray? = null
        /**
         * ORed into several decode keys, for example with 8 or 0x584, so its bits change which
         * string each call yields.
         */
        private var stringKey = 0
        /**
         * Set by opcode -40 and read by -46; it keeps its value across calls and instances.
         */
        private var stateValue = 0
        /**
         * Set by opcode -47 and read by -39; like stateValue, it is not reset between runs.
         */
        private var savedValue = 0
    }
}
