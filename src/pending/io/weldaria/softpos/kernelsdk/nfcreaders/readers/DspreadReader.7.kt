// SuspendLambda and the raw value held by Result are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.hardware.usb.UsbDevice
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Android-side NfcReader that holds a context, a USB device, a byte-array channel, a coroutine
 * scope and an optional QPOSService and card listener. transceive reads none of these fields
 * itself. It builds an InternalReadercardListener1 frame over this reader and the request, then
 * steps through an opcode list. The code returned by the frame's execute picks a jump, a
 * reflective call, a thrown exception or the returned response.
 */
class DspreadReader : NfcReader {
    private var active = false
    /**
     * Both this and posService start as null, so any code that reads them must cope with the
     * not-yet-set case.
     */
    private var cardListener: CardListener? = null
    private var posService: QPOSService? = null
    /**
     * Declared without an initializer, so construction must assign it before use; the same holds
     * for responseChannel, scope and usbDevice.
     */
    private val context: Context
    /**
     * lateinit: reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var label: String
    private val responseChannel: Channel<ByteArray>
    private val scope: CoroutineScope
    private val usbDevice: UsbDevice

    companion object {
        // Encoded table from which decode() builds its strings.
        private var encodedData: ByteArray? = null
        /**
         * Read once at the start of transceive and OR'd with 8 to build decode arguments; with
         * keyBase 0 that argument is simply 8.
         */
        private var keyBase = 0
        /**
         * Handed to the frame as intInput whenever execute returns -11; as a companion field, one
         * value is shared by every reader instance.
         */
        private var storedCount = 0
        /**
         * Overwritten with the frame's intOutput whenever execute returns -12; shared across all
         * DspreadReader instances, so concurrent transceive calls see each other's writes.
         */
        private var storedValue = 0
    }

    // Decodes an opcode list and runs every opcode through the interpreter frame;
    // failures inside the protected range are handed back to the frame.
    override fun transceive(request: ByteArray?): ByteArray? {
        // The frame carries this reader and the request; every later step reads and writes values
        // only through its intInput, objectInput, intOutput and objectOutput slots.
        val listener = InternalReadercardListener1(this, request)
        val base = keyBase
        // The !! throws NullPointerException if the table has not been stored yet, before any
        // opcode runs.
        val table = encodedData!!
        // The same table byte, widened to Short, serves as two decode arguments here; its low bits
        // OR'd with 0x49 and cut to a byte form the third.
        val first = table[52].toShort()
        val os = arrayOfNulls<Any>(1)
        // decode reports its result by writing into slot 0 of the one-element array; the cast on
        // the next line requires that value to be a String.
        decode((base or 8).toShort().toInt(), first, (first.toInt() or 0x49).toByte(), os)
        val program = os[0] as String
        val second = table[52].toShort()
        val os1 = arrayOfNulls<Any>(1)
        decode(second.toInt(), (second.toInt() or 0x79).toShort(), table[243], os1)
        val separator = os1[0] as String
        // A class and a one-parameter method are looked up by decoded names and invoked on program
        // with separator; the result must be an array, one element per opcode.
        val parts = try {
            val os4 = arrayOfNulls<Any>(1)
            decode(table[156].toInt(), (base or 8).toShort(), table[34], os4)
            val cls = Class.forName(os4[0] as String)
            val os5 = arrayOfNulls<Any>(1)
            decode(table[39].toInt(), 136, table[140], os5)
            val name = os5[0] as String
            val os6 = arrayOfNulls<Any>(1)
            decode(table[156].toInt(), (base or 8).toShort(), table[34], os6)
            cls.getMethod(name, Class.forName(os6[0] as String)).invoke(program, separator) as Array<*>?
        } catch (e: Throwable) {
            // Reflection wraps an exception thrown by the target method in
            // InvocationTargetException; rethrowing its cause lets callers see the original
            // exception, and the wrapper itself is rethrown only when it has no cause.
            throw e.cause ?: e
        }
        // parts!! fails with NullPointerException if the reflective call returned null; an empty
        // array gives an empty opcode list, and then opcodes[0] throws inside the loop.
        val opcodes = IntArray(parts!!.size)
        for (index in parts.indices) {
            val part = parts[index]
            // Each part becomes an Int in two reflective steps: a static one-argument method turns
            // the part into an object, then a no-argument method on that object returns a value
            // that is unboxed by the Int cast.
            opcodes[index] = try {
                val data = encodedData!!
                val os4 = arrayOfNulls<Any>(1)
                decode(data[163].toInt(), 140, data[34], os4)
                val cls = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decode(data[10].toInt(), 156, data[52], os5)
                val name = os5[0] as String
                val os6 = arrayOfNulls<Any>(1)
                decode(data[156].toInt(), (keyBase or 8).toShort(), data[34], os6)
                val parsed = cls.getMethod(name, Class.forName(os6[0] as String)).invoke(null, part)
                val os7 = arrayOfNulls<Any>(1)
                decode(data[163].toInt(), 140, data[34], os7)
                val cls1 = Class.forName(os7[0] as String)
                val os8 = arrayOfNulls<Any>(1)
                decode(data[13].toInt(), 162, data[36], os8)
                cls1.getMethod(os8[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // pc indexes opcodes; a pc past the end throws ArrayIndexOutOfBoundsException inside the
        // try, so the handler below decides whether that is recovered.
        var pc = 0
        while (true) {
            // Branches that jump set pc and continue; every other branch falls through to pc =
            // next. next is also what the handler checks when a step fails.
            var next = pc + 1
            try {
                // Return values that match no branch, including every non-negative one, just
                // advance pc by one.
                when (listener.execute(opcodes[pc])) {
                    -18 -> {
                        // Jump-only codes set pc and skip the pc = next step at the bottom of the
                        // loop.
                        pc = 34
                        continue
                    }
                    -17 -> {
                        // -17 asks the frame for a flag. Forcing next to 28 means a result of 1
                        // jumps to 15 and any other result, 0 included, continues at 28 instead of
                        // pc + 1.
                        listener.execute(23)
                        val value = listener.intOutput
                        next = 28
                        if (value != 0 && value == 1) {
                            pc = 15
                            continue
                        }
                    }
                    -16 -> {
                        // Runs step 11 and throws whatever object the frame then holds. The throw
                        // is caught below, so it is handed back to the frame only when next lies
                        // in 29..34.
                        listener.execute(11)
                        throw listener.objectOutput as Throwable
                    }
                    -15 -> {
                        pc = 35
                        continue
                    }
                    -14 -> {
                        pc = 37
                        continue
                    }
                    -13 -> {
                        listener.execute(18)
                        // A zero intOutput jumps to 26; any non-zero value continues with the next
                        // opcode.
                        if (listener.intOutput == 0) {
                            pc = 26
                            continue
                        }
                    }
                    -12 -> {
                        // Across every branch here, intInput equals the number of values read
                        // right after step 3. Here that is one int, read through step 8.
                        listener.intInput = 1
                        listener.execute(3)
                        listener.execute(8)
                        storedValue = listener.intOutput
                    }
                    -11 -> {
                        // Unlike the other branches, this one passes a stored companion value in,
                        // not a count.
                        listener.intInput = storedCount
                        listener.execute(13)
                    }
                    -10 -> {
                        // The only normal exit from transceive. The frame's object must be a
                        // ByteArray or null, otherwise the cast throws ClassCastException.
                        listener.execute(11)
                        return listener.objectOutput as ByteArray?
                    }
                    -9 -> {
                        // Backward jumps such as this one to 1 form loops; transceive ends only
                        // through the -10 return or an exception that escapes the handler.
                        pc = 1
                        continue
                    }
                    -8 -> {
                        pc = 17
                        continue
                    }
                    -7 -> {
                        // Reads one value, checks that it is a ByteArray or null, and hands it
                        // back through step 2.
                        listener.intInput = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectOutput as ByteArray?
                        listener.execute(2)
                    }
                    -6 -> {
                        // Four values are read in order: two objects, one int through step 8 and a
                        // last object. They are passed in that same order as the four arguments
                        // below.
                        listener.intInput = 4
                        listener.execute(3)
                        listener.execute(4)
                        val firstArg = listener.objectOutput
                        listener.execute(4)
                        val secondArg = listener.objectOutput
                        listener.execute(8)
                        val number = listener.intOutput
                        listener.execute(4)
                        val lastArg = listener.objectOutput
                        val result = try {
                            val data = encodedData!!
                            val os4 = arrayOfNulls<Any>(1)
                            decode(data[213].toInt(), 233, data[25], os4)
                            val cls = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decode(data[586].toInt(), 261, data[39], os5)
                            val name = os5[0] as String
                            val os6 = arrayOfNulls<Any>(1)
                            decode(data[1501].toInt(), 279, data[25], os6)
                            val param0 = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(data[1].toInt(), 312, data[25], os7)
                            val param1 = Class.forName(os7[0] as String)
                            // javaPrimitiveType yields the primitive int class, so getMethod
                            // matches a parameter declared as int rather than Integer, and the
                            // boxed number is unboxed by invoke.
                            val param2 = Int::class.javaPrimitiveType
                            val os8 = arrayOfNulls<Any>(1)
                            decode(data[156].toInt(), 218, data[34], os8)
                            val param3 = Class.forName(os8[0] as String)
                            cls.getMethod(name, param0, param1, param2, param3)
                                .invoke(null, firstArg, secondArg, number, lastArg)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The reflective call's return value is pushed back to the frame through
                        // step 2, the same step -5 and -7 use.
                        listener.objectInput = result
                        listener.execute(2)
                    }
                    -5 -> {
                        // Reads one object and passes it back unchanged, with no cast, through
                        // step 2.
                        listener.intInput = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectOutput
                        listener.execute(2)
                    }
                    -4 -> {
                        // Three values, read in constructor order: the owning reader, the request
                        // bytes and a continuation. Each cast throws ClassCastException if the
                        // frame holds another type.
                        listener.intInput = 3
                        listener.execute(3)
                        listener.execute(4)
                        val owner = listener.objectOutput as DspreadReader?
                        listener.execute(4)
                        val bytes = listener.objectOutput as ByteArray?
                        listener.execute(4)
                        val completion = listener.objectOutput as Continuation<*>?
                        listener.objectInput = TransceiveLambda(owner, bytes, completion)
                        listener.execute(2)
                    }
                    -3 -> {
                        // Two objects become the arguments of a static two-parameter method;
                        // unlike -6, its return value is discarded.
                        listener.intInput = 2
                        listener.execute(3)
                        listener.execute(4)
                        val firstArg = listener.objectOutput
                        listener.execute(4)
                        val secondArg = listener.objectOutput
                        try {
                            val data = encodedData!!
                            val os4 = arrayOfNulls<Any>(1)
                            decode(data[1].toInt(), 169, data[25], os4)
                            val cls = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            // Negating a byte yields an Int from -127 to 128, which fits a Short
                            // unchanged; a table byte of -128, for example, gives 128.
                            decode((-data[255]).toShort().toInt(), 198, data[1525], os5)
                            val name = os5[0] as String
                            val os6 = arrayOfNulls<Any>(1)
                            decode(data[156].toInt(), 218, data[34], os6)
                            val param0 = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decode(data[156].toInt(), (keyBase or 8).toShort(), data[34], os7)
                            val param1 = Class.forName(os7[0] as String)
                            cls.getMethod(name, param0, param1).invoke(null, firstArg, secondArg)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        // Hands a fixed String object to the frame through step 2.
                        listener.objectInput = ""
                        listener.execute(2)
                    }
                    -1 -> {
                        pc = 12
                        continue
                    }
                }
            } catch (e: Throwable) {
                // Only failures whose next lies in 29..34 are recovered. A failure at pc 30 gives
                // next 31, so the exception is stored, step 26 runs and execution resumes at 27. A
                // failure at pc 5 gives next 6 and propagates out of transceive.
                if (next < 29 || next > 34) {
                    throw e
                }
                listener.objectInput = e
                listener.execute(26)
                pc = 27
                continue
            }
            // Reached only by branches that neither jumped nor left the method.
            pc = next
        }
    }

    // Coroutine body used by transceive; its methods run through the same opcode interpreter.
    private class TransceiveLambda(
        private val reader: DspreadReader?,
        private val request: ByteArray?,
        continuation: Continuation<*>?
    ) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
        /**
         * Written by -12 and read by -3 in invokeSuspend, so it keeps a per-instance position
         * between resumptions.
         */
        private var label = 0

        companion object {
            /**
             * Every decodeText call reads from this array; while it is null, only one-character
             * results can be produced.
             */
            private var textTable: ByteArray? = null
            /**
             * OR'd into several decodeText arguments. With the value 18 that loadTable assigns,
             * textKey or 0x281 is 659 and textKey or 0x100 is 274.
             */
            private var textKey = 0
            /**
             * Companion state shared by every TransceiveLambda: invoke(scope, continuation) and
             * invokeSuspend write it, and the other methods pass it to the frame.
             */
            private var savedState = 0
            private var savedFlag = 0

            /**
             * Runs once, when the class is first initialized. loadTable runs after textKey is set
             * to 0 and sets it to 18, and only then are savedState and savedFlag given their first
             * values.
             */
            init {
                textKey = 0
                loadTable()
                savedState = 0
                savedFlag = 1
            }

            /**
             * Produces 305 - lengthOffset characters. The first is 119 - key; each later one is
             * the previous value minus the table byte at the preceding position minus 6, cut to a
             * byte. For a result of n characters, the table is read from start + 4 to start + n +
             * 2.
             */
            private fun decodeText(lengthOffset: Short, start: Int, key: Int, out: Array<Any?>) {
                var step = start + 4
                var value = 119 - key
                // A lengthOffset of 304 gives one character and 289 gives 16. At 305 the
                // zero-length array makes bytes[0] throw, and any value above 305 makes the array
                // size negative.
                val length = 305 - lengthOffset
                val table = textTable
                val bytes = ByteArray(length)
                var count: Int
                var position: Int
                var done = false
                // With no table, the loop still writes bytes[0] from start + 4. So a one-character
                // result succeeds, and a longer one fails at table!! with NullPointerException.
                if (table == null) {
                    count = 0
                    position = step
                } else {
                    count = 1
                    bytes[0] = value.toByte()
                    position = step
                    // A one-character result stops here without reading the table at all.
                    if (count == length) {
                        done = true
                    } else {
                        step = table[position].toInt()
                    }
                }
                if (!done) {
                    while (true) {
                        position++
                        value = value + -step - 6
                        bytes[count++] = value.toByte()
                        if (count == length) {
                            break
                        }
                        step = table!![position].toInt()
                    }
                }
                // ISO-8859-1 maps each byte to exactly one char, so the String always has length
                // characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }

            fun loadTable() {
                val bs = ByteArray(902)
                // The array has a fixed size of 902, so decodeText's highest index, start + length
                // + 2, must stay below 902.
                System.arraycopy("".toByteArray(charset("ISO-8859-1")), 0, bs, 0, 902)
                // textTable is replaced only after the copy has filled the new array, so a copy
                // that fails leaves the previous table in place.
                textTable = bs
                textKey = 18
            }

            // Splits the decoded program and turns every entry into an opcode.
            private fun readOpcodes(program: String): IntArray {
                // lengthOffset 304 gives 305 - 304 = 1, so the separator is a single character,
                // and with no table the start argument leads to no reads.
                val os1 = arrayOfNulls<Any>(1)
                decodeText(304, 304, 75, os1)
                val separator = os1[0] as String
                val parts = try {
                    val table = textTable!!
                    val os4 = arrayOfNulls<Any>(1)
                    decodeText(289, 304, table[572].toInt(), os4)
                    val cls = Class.forName(os4[0] as String)
                    val os5 = arrayOfNulls<Any>(1)
                    // 300 or 0x13 is 319, the start for a name of 305 - 300 = 5 characters.
                    decodeText(300, 300 or 0x13, table[12].toInt(), os5)
                    val name = os5[0] as String
                    val os6 = arrayOfNulls<Any>(1)
                    decodeText(289, 304, table[572].toInt(), os6)
                    cls.getMethod(name, Class.forName(os6[0] as String)).invoke(program, separator) as Array<*>?
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Mirrors the conversion in transceive: a null result throws here, and an empty
                // array gives no opcodes.
                val opcodes = IntArray(parts!!.size)
                for (index in parts.indices) {
                    val part = parts[index]
                    opcodes[index] = try {
                        val table = textTable!!
                        val os4 = arrayOfNulls<Any>(1)
                        decodeText(288, 323, table[572].toInt(), os4)
                        val cls = Class.forName(os4[0] as String)
                        val os5 = arrayOfNulls<Any>(1)
                        // With textKey 18, textKey or 0x141 is 339; toShort().toInt() leaves that
                        // value unchanged.
                        decodeText(298, (textKey or 0x141).toShort().toInt(), table[1].toInt(), os5)
                        val name = os5[0] as String
                        val os6 = arrayOfNulls<Any>(1)
                        decodeText(289, 304, table[572].toInt(), os6)
                        val parsed = cls.getMethod(name, Class.forName(os6[0] as String)).invoke(null, part)
                        val os7 = arrayOfNulls<Any>(1)
                        decodeText(288, 323, table[572].toInt(), os7)
                        val cls1 = Class.forName(os7[0] as String)
                        val os8 = arrayOfNulls<Any>(1)
                        decodeText(297, 345, table[489].toInt(), os8)
                        cls1.getMethod(os8[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return opcodes
            }
        }

        /**
         * The Function2 entry point. The program is 305 - 189 = 116 characters long and is
         * converted by readOpcodes, then stepped through the frame like transceive; recovered
         * failures resume at 22.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            val retrieved = InternalReaderonCardDataRetrieved1(this, p1, p2)
            val os = arrayOfNulls<Any>(1)
            decodeText(189, 783, 74, os)
            val opcodes = readOpcodes(os[0] as String)
            var pc = 0
            while (true) {
                val next = pc + 1
                try {
                    when (retrieved.execute(opcodes[pc])) {
                        -16 -> {
                            pc = 32
                            continue
                        }
                        -15 -> {
                            // A result of 1 jumps to 23; everything else, 0 included, jumps to 1
                            // rather than advancing.
                            retrieved.execute(7)
                            val value = retrieved.intOutput
                            if (value != 0 && value == 1) {
                                pc = 23
                                continue
                            }
                            pc = 1
                            continue
                        }
                        -14 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            // The !! throws NullPointerException when the frame's object is null;
                            // otherwise the object's hash code becomes the next int input.
                            retrieved.intInput = retrieved.objectOutput!!.hashCode()
                            retrieved.execute(5)
                        }
                        -13 -> {
                            // The thrown object goes to this method's own handler, which recovers
                            // it only when next is 28..32.
                            retrieved.execute(17)
                            throw retrieved.objectOutput as Throwable
                        }
                        -12 -> {
                            pc = 33
                            continue
                        }
                        -11 -> {
                            pc = 35
                            continue
                        }
                        -10 -> {
                            retrieved.execute(26)
                            if (retrieved.intOutput == 0) {
                                pc = 21
                                continue
                            }
                        }
                        -9 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(11)
                            // Written here and read by create and invokeSuspend, so the value
                            // survives between calls on different lambdas.
                            savedFlag = retrieved.intOutput
                        }
                        -8 -> {
                            retrieved.intInput = savedState
                            retrieved.execute(5)
                        }
                        -7 -> {
                            retrieved.execute(17)
                            // The only normal return from this method; whatever object the frame
                            // holds is returned without a cast.
                            return retrieved.objectOutput
                        }
                        -6 -> {
                            pc = 13
                            continue
                        }
                        -5 -> {
                            pc = 11
                            continue
                        }
                        -4 -> {
                            retrieved.intInput = 3
                            retrieved.execute(3)
                            retrieved.execute(4)
                            // The casts give the arguments the static types CoroutineScope? and
                            // Continuation<ByteArray>?, so Kotlin picks the typed invoke overload
                            // below rather than recursing into this Function2 override.
                            val lambda = retrieved.objectOutput as TransceiveLambda?
                            retrieved.execute(4)
                            val coroutineScope = retrieved.objectOutput as CoroutineScope?
                            retrieved.execute(4)
                            retrieved.objectInput = lambda!!.invoke(
                                coroutineScope,
                                retrieved.objectOutput as Continuation<ByteArray>?
                            )
                            // Unlike transceive, this frame takes results back through step 1.
                            retrieved.execute(1)
                        }
                        -3 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            retrieved.objectInput = retrieved.objectOutput
                            retrieved.execute(1)
                        }
                        -2 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            retrieved.objectInput = retrieved.objectOutput
                            retrieved.execute(1)
                        }
                        -1 -> {
                            pc = 8
                            continue
                        }
                    }
                    pc = next
                } catch (e: Throwable) {
                    // A failure is recovered only when next is between 28 and 32 inclusive. It is
                    // then stored, step 40 runs and pc becomes 22; every other failure leaves
                    // invoke.
                    if (next < 28 || next > 32) {
                        throw e
                    }
                    retrieved.objectInput = e
                    retrieved.execute(40)
                    pc = 22
                }
            }
        }

        /**
         * Runs its own opcode list with no handler, so any exception thrown by a step or
         * reflective call propagates to the caller.
         */
        fun invoke(scope: CoroutineScope?, continuation: Continuation<ByteArray>?): Any? {
            val retrieved = InternalReaderonCardDataRetrieved1(this, scope, continuation)
            // With textKey 18 this is 18 or 641 = 659, since the two values share no set bits.
            val start = (textKey or 0x281).toShort().toInt()
            val os = arrayOfNulls<Any>(1)
            decodeText(197, start, 74, os)
            val opcodes = readOpcodes(os[0] as String)
            var pc = 0
            while (true) {
                val next = pc + 1
                when (retrieved.execute(opcodes[pc])) {
                    -16 -> {
                        pc = 1
                        continue
                    }
                    -15 -> {
                        pc = 32
                        continue
                    }
                    -14 -> {
                        retrieved.execute(32)
                        // Zero jumps to 31; any other value continues with the next opcode.
                        if (retrieved.intOutput == 0) {
                            pc = 31
                            continue
                        }
                    }
                    -13 -> {
                        pc = 10
                        continue
                    }
                    -12 -> {
                        pc = 21
                        continue
                    }
                    -11 -> {
                        retrieved.execute(32)
                        if (retrieved.intOutput == 0) {
                            pc = 20
                            continue
                        }
                    }
                    -10 -> {
                        retrieved.intInput = 1
                        retrieved.execute(3)
                        retrieved.execute(11)
                        // Written here and read by invoke and create; the companion field is
                        // shared by every lambda.
                        savedState = retrieved.intOutput
                    }
                    -9 -> {
                        retrieved.intInput = savedFlag
                        retrieved.execute(5)
                    }
                    -8 -> {
                        retrieved.execute(17)
                        // The only return here; whatever object the frame holds goes back to the
                        // caller.
                        return retrieved.objectOutput
                    }
                    -7 -> {
                        pc = 22
                        continue
                    }
                    -6 -> {
                        pc = 12
                        continue
                    }
                    -5 -> {
                        retrieved.intInput = 2
                        retrieved.execute(3)
                        retrieved.execute(4)
                        val lambda = retrieved.objectOutput as TransceiveLambda?
                        retrieved.execute(4)
                        // The raw object becomes the stored value of a Result built through the
                        // internal constructor, so invokeSuspend sees it again through
                        // result.value.
                        val outcome = lambda!!.invokeSuspend(Result<Any?>(retrieved.objectOutput))
                        retrieved.objectInput = outcome
                        retrieved.execute(1)
                    }
                    -4 -> {
                        // With textKey 18, textKey or 0x2ec is 766.
                        val fieldStart = (textKey or 0x2ec).toShort().toInt()
                        val table = textTable!!
                        val os3 = arrayOfNulls<Any>(1)
                        // Negating the table byte and cutting it back to a byte maps -128 to
                        // itself, since 128 does not fit a byte.
                        decodeText(294, fieldStart, (-table[9]).toByte().toInt(), os3)
                        val cls = Class.forName(os3[0] as String)
                        val os4 = arrayOfNulls<Any>(1)
                        decodeText(297, 776, (table[311] + 1).toByte().toInt(), os4)
                        // get(null) reads a static field, so it throws NullPointerException if the
                        // named field is an instance field.
                        val outcome = cls.getField(os4[0] as String).get(null)
                        retrieved.objectInput = outcome
                        retrieved.execute(1)
                    }
                    -3 -> {
                        retrieved.intInput = 1
                        retrieved.execute(3)
                        retrieved.execute(4)
                        retrieved.objectInput = retrieved.objectOutput as TransceiveLambda?
                        retrieved.execute(1)
                    }
                    -2 -> {
                        retrieved.intInput = 3
                        retrieved.execute(3)
                        retrieved.execute(4)
                        val lambda = retrieved.objectOutput as TransceiveLambda?
                        retrieved.execute(4)
                        val value = retrieved.objectOutput
                        retrieved.execute(4)
                        // The as Continuation<*> cast has no ? and fails on null, whereas value
                        // may be anything, including null.
                        retrieved.objectInput = lambda!!.create(value, retrieved.objectOutput as Continuation<*>)
                        retrieved.execute(1)
                    }
                    -1 -> {
                        pc = 7
                        continue
                    }
                }
                pc = next
            }
        }

        /**
         * Builds its result by stepping through the frame like the other methods, with no handler.
         * The 305 - 225 = 80 character program runs from start 580, so the table is read up to
         * index 662.
         */
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val retrieved = InternalReaderonCardDataRetrieved1(this, value, completion)
            val os = arrayOfNulls<Any>(1)
            decodeText(225, 580, 74, os)
            val opcodes = readOpcodes(os[0] as String)
            var pc = 0
            while (true) {
                val next = pc + 1
                when (retrieved.execute(opcodes[pc])) {
                    -13 -> {
                        pc = 13
                        continue
                    }
                    -12 -> {
                        pc = 25
                        continue
                    }
                    -11 -> {
                        // Zero jumps to 24; any other value continues with the next opcode.
                        retrieved.execute(26)
                        if (retrieved.intOutput == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -10 -> {
                        retrieved.intInput = 1
                        retrieved.execute(3)
                        retrieved.execute(11)
                        savedFlag = retrieved.intOutput
                    }
                    -9 -> {
                        retrieved.intInput = savedState
                        retrieved.execute(5)
                    }
                    -8 -> {
                        retrieved.execute(17)
                        // Generic types are erased, so the cast checks only that the object is a
                        // Continuation; the Unit type argument is not verified.
                        return retrieved.objectOutput as Continuation<Unit>
                    }
                    -7 -> {
                        pc = 1
                        continue
                    }
                    -6 -> {
                        pc = 15
                        continue
                    }
                    -5 -> {
                        retrieved.intInput = 1
                        retrieved.execute(3)
                        retrieved.execute(4)
                        retrieved.objectInput = retrieved.objectOutput
                        retrieved.execute(1)
                    }
                    -4 -> {
                        retrieved.intInput = 3
                        retrieved.execute(3)
                        retrieved.execute(4)
                        // Builds a new lambda from the reader, the bytes and a completion, in
                        // constructor order, the same construction transceive performs for its -4
                        // code.
                        val owner = retrieved.objectOutput as DspreadReader?
                        retrieved.execute(4)
                        val bytes = retrieved.objectOutput as ByteArray?
                        retrieved.execute(4)
                        retrieved.objectInput = TransceiveLambda(
                            owner,
                            bytes,
                            retrieved.objectOutput as Continuation<*>?
                        )
                        retrieved.execute(1)
                    }
                    -3 -> {
                        retrieved.intInput = 1
                        retrieved.execute(3)
                        retrieved.execute(4)
                        // Reads the request held by a lambda taken from the frame; the non-null
                        // cast throws if the frame holds null.
                        retrieved.objectInput = (retrieved.objectOutput as TransceiveLambda).request
                        retrieved.execute(1)
                    }
                    -2 -> {
                        retrieved.intInput = 1
                        retrieved.execute(3)
                        retrieved.execute(4)
                        // Like -3, but reads the lambda's reader reference instead of its request.
                        retrieved.objectInput = (retrieved.objectOutput as TransceiveLambda).reader
                        retrieved.execute(1)
                    }
                    -1 -> {
                        pc = 9
                        continue
                    }
                }
                pc = next
            }
        }

        /**
         * Builds its frame from this lambda and result.value, then runs the largest opcode list.
         * Its branches read and write label, the companion state and reflective results. A failure
         * is recovered, resuming at 56, only when next lies in 60..62.
         */
        public override fun invokeSuspend(result: Result<Any?>): Any? {
            val retrieved = InternalReaderonCardDataRetrieved1(this, result.value)
            val table = textTable!!
            // One table byte serves as both lengthOffset and start, and its low bits OR'd with
            // 0x4a form the key.
            val first = table[8].toShort()
            val os = arrayOfNulls<Any>(1)
            decodeText(first, first.toInt(), (first.toInt() or 0x4a).toByte().toInt(), os)
            val opcodes = readOpcodes(os[0] as String)
            var pc = 0
            while (true) {
                val next = pc + 1
                try {
                    when (retrieved.execute(opcodes[pc])) {
                        -39 -> {
                            pc = 88
                            continue
                        }
                        -38 -> {
                            retrieved.execute(7)
                            val value = retrieved.intOutput
                            // A result of 1 jumps to 74 and every other value, 0 included, jumps
                            // to 41.
                            if (value != 0 && value == 1) {
                                pc = 74
                                continue
                            }
                            pc = 41
                            continue
                        }
                        -37 -> {
                            pc = 83
                            continue
                        }
                        -36 -> {
                            retrieved.execute(7)
                            // A result of 3 jumps to 33; anything else jumps to 27.
                            if (retrieved.intOutput != 3) {
                                pc = 27
                                continue
                            }
                            pc = 33
                            continue
                        }
                        -35 -> {
                            pc = 78
                            continue
                        }
                        -34 -> {
                            retrieved.execute(7)
                            val value = retrieved.intOutput
                            // This test holds only for 69, which jumps to 57; every other value,
                            // 41 included, jumps to 1.
                            if (value != 41 && value == 69) {
                                pc = 57
                                continue
                            }
                            pc = 1
                            continue
                        }
                        -33 -> {
                            pc = 89
                            continue
                        }
                        -32 -> {
                            pc = 91
                            continue
                        }
                        -31 -> {
                            retrieved.execute(32)
                            // Zero jumps to 73; non-zero values continue with the next opcode.
                            if (retrieved.intOutput == 0) {
                                pc = 73
                                continue
                            }
                        }
                        -30 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(11)
                            savedState = retrieved.intOutput
                        }
                        -29 -> {
                            retrieved.intInput = savedFlag
                            retrieved.execute(5)
                        }
                        -28 -> {
                            pc = 79
                            continue
                        }
                        -27 -> {
                            pc = 81
                            continue
                        }
                        -26 -> {
                            retrieved.execute(26)
                            if (retrieved.intOutput == 0) {
                                pc = 55
                                continue
                            }
                        }
                        -25 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(11)
                            // Written here and read through -29; invoke and create also write and
                            // read the same field.
                            savedFlag = retrieved.intOutput
                        }
                        -24 -> {
                            retrieved.intInput = savedState
                            retrieved.execute(5)
                        }
                        -23 -> {
                            pc = 33
                            continue
                        }
                        -22 -> {
                            pc = 45
                            continue
                        }
                        -21 -> {
                            retrieved.execute(17)
                            // Thrown inside the try, so the handler below recovers it only when
                            // next is 60..62.
                            throw retrieved.objectOutput as Throwable
                        }
                        -20 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            val argument = retrieved.objectOutput
                            // Builds an object through the class's one-parameter constructor, with
                            // the single value just read from the frame as its argument.
                            val created = try {
                                val classStart = (textKey or 0x100).toShort()
                                val data = textTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeText(classStart, 550, data[572].toInt(), os4)
                                val cls = Class.forName(os4[0] as String)
                                val os5 = arrayOfNulls<Any>(1)
                                decodeText(289, 304, data[572].toInt(), os5)
                                cls.getDeclaredConstructor(Class.forName(os5[0] as String)).newInstance(argument)
                            } catch (e: Throwable) {
                                // newInstance also wraps constructor exceptions in
                                // InvocationTargetException, and this unwraps them the same way.
                                throw e.cause ?: e
                            }
                            retrieved.objectInput = created
                            retrieved.execute(1)
                        }
                        -19 -> {
                            // Hands this fixed message String to the frame through step 1.
                            retrieved.objectInput = "call to 'resume' before 'invoke' with coroutine"
                            retrieved.execute(1)
                        }
                        -18 -> {
                            pc = 62
                            continue
                        }
                        -17 -> {
                            retrieved.execute(17)
                            // The only normal return; the frame's object goes back to the
                            // coroutine machinery unchanged.
                            return retrieved.objectOutput
                        }
                        -16 -> {
                            pc = 84
                            continue
                        }
                        -15 -> {
                            pc = 86
                            continue
                        }
                        -14 -> {
                            retrieved.execute(16)
                            // Zero jumps to 26; any other value continues with the next opcode.
                            if (retrieved.intOutput == 0) {
                                pc = 26
                                continue
                            }
                        }
                        -13 -> {
                            // The first of the three values is a long, read through step 13. It is
                            // passed first, matching the primitive long parameter found through
                            // javaPrimitiveType.
                            retrieved.intInput = 3
                            retrieved.execute(3)
                            retrieved.execute(13)
                            val longArg = retrieved.longOutput
                            retrieved.execute(4)
                            val firstArg = retrieved.objectOutput
                            retrieved.execute(4)
                            val secondArg = retrieved.objectOutput
                            val value = try {
                                val data = textTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeText(277, 455, (-data[9]).toByte().toInt(), os4)
                                val cls = Class.forName(os4[0] as String)
                                val os5 = arrayOfNulls<Any>(1)
                                decodeText(294, 482, data[8].toInt(), os5)
                                val name = os5[0] as String
                                val param0 = Long::class.javaPrimitiveType
                                val key = textKey
                                val os6 = arrayOfNulls<Any>(1)
                                // With textKey 18, textKey or 0x101 is 275, and the same length
                                // argument serves for both parameter class names.
                                decodeText((key or 0x101).toShort(), 492, (-data[9]).toByte().toInt(), os6)
                                val param1 = Class.forName(os6[0] as String)
                                val os7 = arrayOfNulls<Any>(1)
                                decodeText((key or 0x101).toShort(), 521, (-data[9]).toByte().toInt(), os7)
                                val param2 = Class.forName(os7[0] as String)
                                cls.getMethod(name, param0, param1, param2).invoke(null, longArg, firstArg, secondArg)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            retrieved.objectInput = value
                            retrieved.execute(1)
                        }
                        -12 -> {
                            retrieved.intInput = 2
                            retrieved.execute(3)
                            retrieved.execute(4)
                            val lambda = retrieved.objectOutput as TransceiveLambda?
                            retrieved.execute(11)
                            // The lambda is cast first and the int is read second, matching
                            // intInput 2; the !! fails if the frame held null.
                            lambda!!.label = retrieved.intOutput
                        }
                        -11 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            retrieved.objectInput = retrieved.objectOutput
                            retrieved.execute(1)
                        }
                        -10 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            retrieved.objectInput = retrieved.objectOutput
                            retrieved.execute(1)
                        }
                        -9 -> {
                            retrieved.intInput = 3
                            retrieved.execute(3)
                            retrieved.execute(4)
                            val owner = retrieved.objectOutput as DspreadReader?
                            retrieved.execute(4)
                            val bytes = retrieved.objectOutput as ByteArray?
                            retrieved.execute(4)
                            // Builds a TransceiveInnerLambda from the reader, the bytes and a
                            // completion, in the same order -4 uses in create.
                            val completion = retrieved.objectOutput as Continuation<*>?
                            retrieved.objectInput = TransceiveInnerLambda(owner, bytes, completion)
                            retrieved.execute(1)
                        }
                        -8 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            retrieved.objectInput = (retrieved.objectOutput as TransceiveLambda).request
                            retrieved.execute(1)
                        }
                        -7 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            retrieved.objectInput = (retrieved.objectOutput as TransceiveLambda).reader
                            retrieved.execute(1)
                        }
                        -6 -> {
                            // A fixed long value is handed in through longInput before step 9
                            // runs.
                            retrieved.longInput = 1500L
                            retrieved.execute(9)
                        }
                        -5 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            val argument = retrieved.objectOutput
                            // A static one-argument call whose return value is discarded; only its
                            // side effects and exceptions matter.
                            try {
                                val data = textTable!!
                                val os4 = arrayOfNulls<Any>(1)
                                decodeText(290, 413, (-data[9]).toByte().toInt(), os4)
                                val cls = Class.forName(os4[0] as String)
                                val os5 = arrayOfNulls<Any>(1)
                                decodeText(291, 291 or 0x88, data[23].toInt(), os5)
                                val name = os5[0] as String
                                val os6 = arrayOfNulls<Any>(1)
                                decodeText(289, 440, data[572].toInt(), os6)
                                cls.getMethod(name, Class.forName(os6[0] as String)).invoke(null, argument)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -4 -> {
                            retrieved.execute(7)
                            val value = retrieved.intOutput
                            // Three-way choice: 0 jumps to 6, 1 jumps to 29 and any other value
                            // jumps to 34.
                            if (value != 0) {
                                if (value != 1) {
                                    pc = 34
                                    continue
                                }
                                pc = 29
                                continue
                            }
                            pc = 6
                            continue
                        }
                        -3 -> {
                            retrieved.intInput = 1
                            retrieved.execute(3)
                            retrieved.execute(4)
                            // Reads back the label that -12 stored, so a later pass can pick up
                            // the position saved by an earlier one.
                            retrieved.intInput = (retrieved.objectOutput as TransceiveLambda).label
                            retrieved.execute(5)
                        }
                        -2 -> {
                            val value = try {
                                val data = textTable!!
                                val os3 = arrayOfNulls<Any>(1)
                                decodeText(264, 352, (-data[9]).toByte().toInt(), os3)
                                val cls = Class.forName(os3[0] as String)
                                val os4 = arrayOfNulls<Any>(1)
                                // With textKey 18, textKey or 0x109 is 283.
                                decodeText((textKey or 0x109).toShort(), 392, data[347].toInt(), os4)
                                // A static no-argument method; its return value is handed to the
                                // frame through step 1.
                                cls.getMethod(os4[0] as String).invoke(null)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            retrieved.objectInput = value
                            retrieved.execute(1)
                        }
                        -1 -> {
                            pc = 37
                            continue
                        }
                    }
                    pc = next
                } catch (e: Throwable) {
                    // Failures at pc 59 through 61, whose next is 60 to 62, are stored, passed to
                    // step 40 and resumed at 56. Any other failure leaves invokeSuspend and
                    // reaches the coroutine's caller.
                    if (next < 60 || next > 62) {
                        throw e
                    }
                    retrieved.objectInput = e
                    retrieved.execute(40)
                    pc = 56
                }
            }
        }
    }
}
