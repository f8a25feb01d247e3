/*
 * Runs a small interpreted program to build the card's reply to the incoming bytes. First it gets
 * a text program and a separator from decodeString and splits the program into parts by
 * reflection. Then it turns each part into an integer opcode, again by reflection. A loop passes
 * each opcode to emvSimulator.execute, and the negative codes returned select host-side steps
 * here: jumps, reflective calls, Android text helpers and constants, whose values go back through
 * the simulator's registers. The reply comes out only when execute yields -19, and the companion
 * fields hold state shared by every instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import android.text.TextUtils
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.utils.hexStringToByteArray

/**
 * Each reply is computed afresh inside processResponse; the only mutable state it touches lives in
 * the companion object.
 */
internal class MockMasterCard: IMockCard {

    private val cardLabel: String = ""

    private val accountNumber: String = ""

    /**
     * Returns only through the -19 case; every other way out of this method is a thrown Throwable.
     * The request bytes reach the interpreter only through the EmvKt constructor.
     */
    override fun processResponse(data: ByteArray): ByteArray {

        // One simulator per call: every execute call and register read below goes through this
        // instance, so register values carry from one opcode case to the next.
        val emvSimulator = EmvKt(this, data)

        val sourceOut = arrayOfNulls<Any>(1)
        // decodeString returns nothing directly; it writes its result into slot 0 of a one-element
        // array, which is then cast to String.
        decodeString(333.toShort(), (keySeed or 0x168).toShort(), byteTable[999], sourceOut)
        val source = sourceOut[0] as String
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(555.toShort(), (-byteTable[2]).toShort(), (byteTable[999] + 1).toByte(), separatorOut)
        val separator = separatorOut[0] as String

        // Splits the encoded command sequence into its parts
        val parts = try {
            // The class, method name and parameter type are all resolved at run time from decoded
            // names, so a name that fails to resolve surfaces as a reflection exception from this
            // block.
            val classOut = arrayOfNulls<Any>(1)
            decodeString((keySeed or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], classOut)
            val klass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(551.toShort(), 104.toShort(), byteTable[109], nameOut)
            val name = nameOut[0] as String
            val typeOut = arrayOfNulls<Any>(1)
            decodeString((keySeed or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], typeOut)
            val paramType = Class.forName(typeOut[0] as String)
            // Instance call on source with separator as its single argument. Each element of the
            // returned array becomes exactly one opcode.
            klass.getMethod(name, paramType).invoke(source, separator) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions from the called method in InvocationTargetException,
            // so the cause is rethrown to surface the real failure; errors with no cause, such as
            // a missing class, are rethrown as is.
            throw e.cause ?: e
        }

        // Converts every part into an opcode
        val ops = IntArray(parts.size)
        for (index in parts.indices) {
            val part = parts[index]
            val operation = try {
                val classOut = arrayOfNulls<Any>(1)
                decodeString(539.toShort(), 108.toShort(), byteTable[22], classOut)
                val klass = Class.forName(classOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(549.toShort(), (keySeed or 0x68).toShort(), byteTable[33], nameOut)
                val name = nameOut[0] as String
                val typeOut = arrayOfNulls<Any>(1)
                decodeString((keySeed or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], typeOut)
                val paramType = Class.forName(typeOut[0] as String)
                // Static call: the receiver is null and the current part is the only argument.
                val parsed = klass.getMethod(name, paramType).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(539.toShort(), 108.toShort(), byteTable[22], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val getterOut = arrayOfNulls<Any>(1)
                decodeString(548.toShort(), 130.toShort(), byteTable[52], getterOut)
                // A no-argument getter is called on the parsed object, and its boxed result is
                // unboxed as the opcode.
                valueClass.getMethod(getterOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Opcodes keep the order of the parts, so pc indexes both the same way.
            ops[index] = operation
        }

        // Runs the opcodes; a failure after the ops 57..61 resumes at the handler at 56
        var pc = 0
        while (true) {
            // next is taken before the opcode runs, so the handler below tests the successor of
            // the failing op. For example, an op failing at pc 60 gives next 61, which falls
            // inside the handled range.
            val next = pc + 1
            try {
                // Codes not listed here, and cases that neither continue nor return, fall through
                // to pc = next. Jump targets are indexes into ops, so a target at or past ops.size
                // throws on the next pass. An empty ops array throws at pc 0, and since next is
                // then 1 the failure propagates.
                when (emvSimulator.execute(ops[pc])) {
                    -30 -> {
                        pc = 62
                        continue
                    }
                    -29 -> {
                        // Branches on the simulator's int result: 1 continues at 57, anything else
                        // at 35.
                        emvSimulator.execute(27)
                        if (emvSimulator.intResult != 1) {
                            pc = 35
                            continue
                        }
                        pc = 57
                        continue
                    }
                    -28 -> {
                        emvSimulator.execute(7)
                        // This throw is inside the try, so when pc is between 57 and 61 it is
                        // caught below and control resumes at 56 instead of leaving the method.
                        throw emvSimulator.result as Throwable
                    }
                    -27 -> {
                        pc = 63
                        continue
                    }
                    -26 -> {
                        pc = 65
                        continue
                    }
                    -25 -> {
                        emvSimulator.execute(23)
                        // Only a zero result jumps; any other value advances to the next op.
                        if (emvSimulator.intResult == 0) {
                            pc = 55
                            continue
                        }
                    }
                    -24 -> {
                        pc = 1
                        continue
                    }
                    -23 -> {
                        pc = 47
                        continue
                    }
                    -22 -> {
                        emvSimulator.execute(23)
                        if (emvSimulator.intResult == 0) {
                            pc = 46
                            continue
                        }
                    }
                    -21 -> {
                        emvSimulator.intRegister = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(14)
                        // savedValue lives in the companion, so it outlives this call and is
                        // shared by every instance.
                        savedValue = emvSimulator.intResult
                    }
                    -20 -> {
                        emvSimulator.intRegister = presetValue
                        emvSimulator.execute(9)
                    }
                    -19 -> {
                        emvSimulator.execute(7)
                        return emvSimulator.result as ByteArray
                    }
                    -18 -> {
                        pc = 37
                        continue
                    }
                    -17 -> {
                        pc = 48
                        continue
                    }
                    -16 -> {
                        // In each case the count put in intRegister before execute(1) matches the
                        // operand reads that follow. Here it is 1 for the single execute(2); in
                        // -14 it is 5 for the five execute(14) reads.
                        emvSimulator.intRegister = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        // The simulator's result must be a String here; it is converted from hex
                        // text to bytes before being handed back.
                        emvSimulator.objectRegister = hexStringToByteArray(emvSimulator.result as String)
                        emvSimulator.execute(3)
                    }
                    -15 -> {
                        emvSimulator.intRegister = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val target = emvSimulator.result
                        val value = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString((keySeed or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(550.toShort(), (keySeed or 0x163).toShort(), byteTable[52], nameOut)
                            // A no-argument method is called on the object the simulator produced.
                            klass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        emvSimulator.objectRegister = value
                        emvSimulator.execute(3)
                    }
                    -14 -> {
                        emvSimulator.intRegister = 5
                        emvSimulator.execute(1)
                        emvSimulator.execute(14)
                        val first = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val second = emvSimulator.intResult.toShort()
                        emvSimulator.execute(14)
                        val third = emvSimulator.intResult.toByte()
                        emvSimulator.execute(14)
                        val fourth = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val fifth = emvSimulator.intResult
                        val out = arrayOfNulls<Any>(1)
                        // The narrowing keeps only the low bits. For example, an int result of
                        // 70000 becomes the short 4464 and 300 becomes the byte 44.
                        decodeAlias(first, second, third, fourth, fifth, out)
                        emvSimulator.objectRegister = out[0] as String
                        emvSimulator.execute(3)
                    }
                    -13 -> {
                        emvSimulator.intRegister = 1
                        emvSimulator.execute(1)
                        emvSimulator.execute(44)
                        // Takes the child index from the packed long; the Android helper returns
                        // -1 when the packed value is not a child position.
                        emvSimulator.intRegister = ExpandableListView.getPackedPositionChild(emvSimulator.longOperand)
                        emvSimulator.execute(9)
                    }
                    -12 -> {
                        emvSimulator.intRegister = -1894550971
                        emvSimulator.execute(9)
                    }
                    -11 -> {
                        emvSimulator.intRegister = 2
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val text = emvSimulator.result as CharSequence
                        emvSimulator.execute(14)
                        // The int result is narrowed to a 16-bit char before the search. The index
                        // is -1 when the char is absent.
                        emvSimulator.intRegister = TextUtils.indexOf(text, emvSimulator.intResult.toChar())
                        emvSimulator.execute(9)
                    }
                    -10 -> {
                        emvSimulator.intRegister = 1519322594
                        emvSimulator.execute(9)
                    }
                    -9 -> {
                        emvSimulator.intRegister = 3
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val text = emvSimulator.result as CharSequence
                        emvSimulator.execute(14)
                        val offset = emvSimulator.intResult
                        emvSimulator.execute(14)
                        // The second read is the requested caps-mode flags; the helper returns the
                        // subset of those flags that apply at the offset.
                        emvSimulator.intRegister = TextUtils.getCapsMode(text, offset, emvSimulator.intResult)
                        emvSimulator.execute(9)
                    }
                    -8 -> {
                        emvSimulator.intRegister = 3
                        emvSimulator.execute(1)
                        emvSimulator.execute(14)
                        val first = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val second = emvSimulator.intResult
                        emvSimulator.execute(14)
                        val third = emvSimulator.intResult
                        val value = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString((keySeed or 0x202).toShort(), 709.toShort(), byteTable[96], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(553.toShort(), 730.toShort(), byteTable[31], nameOut)
                            // The lookup asks for three primitive int parameters, so the method
                            // must declare exactly that signature.
                            klass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, first, second, third) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        emvSimulator.intRegister = value
                        emvSimulator.execute(9)
                    }
                    -7 -> {
                        emvSimulator.intRegister = -16777216
                        emvSimulator.execute(9)
                    }
                    -6 -> {
                        // -6 and -5 both hand their value back through longResult followed by
                        // execute(35).
                        emvSimulator.longResult = -1L
                        emvSimulator.execute(35)
                    }
                    -5 -> {
                        val value = try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString((keySeed or 0x202).toShort(), 666.toShort(), byteTable[96], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString((keySeed or 0x201).toShort(), 687.toShort(), byteTable[1696], nameOut)
                            // Static call with no arguments, whose result is unboxed as a Long.
                            klass.getMethod(nameOut[0] as String).invoke(null) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        emvSimulator.longResult = value
                        emvSimulator.execute(35)
                    }
                    -4 -> {
                        emvSimulator.intRegister = 1465032789
                        emvSimulator.execute(9)
                    }
                    -3 -> {
                        emvSimulator.intRegister = 2
                        emvSimulator.execute(1)
                        emvSimulator.execute(2)
                        val first = emvSimulator.result
                        emvSimulator.execute(2)
                        val second = emvSimulator.result
                        try {
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(526.toShort(), 602.toShort(), byteTable[43], classOut)
                            val klass = Class.forName(classOut[0] as String)
                            val nameKey = (keySeed or 0x203).toShort()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, (nameKey.toInt() or 0x60).toShort(), byteTable[1696], nameOut)
                            val name = nameOut[0] as String
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString((keySeed or 0x208).toShort(), 651.toShort(), byteTable[22], firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString((keySeed or 0x208).toShort(), (-byteTable[2]).toShort(), byteTable[22], secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            // The return value is discarded; only the call's effect, or the
                            // exception it throws, matters.
                            klass.getMethod(name, firstType, secondType).invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        emvSimulator.objectRegister = ""
                        emvSimulator.execute(3)
                    }
                    -1 -> {
                        pc = 31
                        continue
                    }
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // Only failures whose next lies in 58..62, meaning ops 57 to 61, are handled. A
                // failure at pc 10 gives next 11 and is rethrown to the caller.
                if (next < 58 || next > 62) {
                    throw e
                }
                // The caught throwable goes to the simulator as an object before execution resumes
                // at op 56. The -28 case later reads a Throwable back from the simulator's result.
                emvSimulator.objectRegister = e
                emvSimulator.execute(30)
                pc = 56
                continue
            }
            // Reached only by cases that did not jump, so execution moves to the following op.
            pc = next
        }
    }

    /**
     * Companion fields belong to the class rather than an instance, so savedValue and presetValue
     * are shared across every MockMasterCard and every call.
     */
    companion object {
        private val keySeed: Int
        private val byteTable: ByteArray
        private var savedValue: Int
        private var presetValue: Int
        private var charBuffer: CharArray
        private var baseScale: Int
        private var mixKey: Int
        private var resultBuffer: ByteArray
    }

}
