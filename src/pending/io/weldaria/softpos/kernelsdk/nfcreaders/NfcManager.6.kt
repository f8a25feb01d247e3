/*
 * Builds an NFC reader by running a small instruction program. createReader first turns a decoded
 * text pair into an Int code array: a reflective call splits the text into parts and converts each
 * part to an Int. It then feeds the codes one at a time to a CardOption, and the value returned by
 * step picks a handler in one large when. Handlers read operands from the CardOption, compute with
 * platform APIs, reader constructors or reflective calls, and store results back through its
 * registers. Negative selectors jump, branch on a flag or return the reader.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders

import android.content.Context
import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AmpReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.AndroidReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.DspreadReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.FeitianReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.KozenReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.MockReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.NewlandReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.DorvovanReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.SunmiPayReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.TelpoReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.TianyuReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.MelveliaReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV1Reader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.WiseasyV2Reader
import io.weldaria.softpos.kernelsdk.utils.KernelLogger

/**
 * Holds the tables and registers that every createReader call shares. Because this is a Kotlin
 * object there is one instance per class loader, so values written by one run are still there when
 * the next run starts.
 */
object NfcManager {
    /**
     * Only read in this code. It is ORed with fixed constants and truncated to 16 bits to build
     * decode keys. For example, a value of 0x10 turns 0xa62 into 0xa72, and a value with bit 15
     * set makes the resulting key negative.
     */
    private var decodeSeed = 0
    private lateinit var charTable: CharArray
    /**
     * Written only by the -200 handler and read back only by the -4 handler. A reader stored in
     * one run therefore stays visible to later runs until the program overwrites it. It may hold
     * null, because the store casts to NfcReader?.
     */
    private var activeReader: NfcReader? = null
    /**
     * Must be assigned before createReader runs, because it is read before any decoding and an
     * unassigned lateinit throws UninitializedPropertyAccessException. Handlers index it as high
     * as 3195, so an array with fewer than 3196 entries makes those handlers throw
     * ArrayIndexOutOfBoundsException.
     */
    private lateinit var byteTable: ByteArray
    private var storedLong = 0L
    private var markerLong = 0L
    private var stateIndex = 0
    private var stateOffset = 0
    /**
     * Filled from an int operand by the -208 handler and pushed back into intRegister by the -220
     * handler. Being an object field, it survives from one createReader call to the next.
     */
    private var savedIntFirst = 0
    /**
     * Filled by the -221 handler and pushed back by the -207 handler, in the same way as
     * savedIntFirst.
     */
    private var savedIntSecond = 0

    // Decodes an instruction list, then runs it step by step on a CardOption until a step returns the reader.
    @JvmStatic
    fun createReader(context: Context, preferSlot: Boolean): NfcReader? {
        // Wraps decodeBytes, which hands its result back through the one-slot array. The slot is
        // cast to String?, so an empty slot yields null and any non-String value throws
        // ClassCastException at the cast.
        fun decodeText(key: Int, salt: Byte, offset: Int): String? {
            val out = arrayOfNulls<Any>(1)
            decodeBytes(key, salt, offset, out)
            return out[0] as String?
        }

        // The caller's slot preference enters the program only here, as 1 when preferSlot is true
        // and 0 otherwise.
        val option = CardOption(context, if (preferSlot) 1 else 0)
        // Taking a local copy reads byteTable once. If the table is unset, the lateinit check
        // therefore fails here, before any decoding or reflection happens.
        val table = byteTable
        val receiverText = decodeText(table[43].toInt(), table[3004], 4421)
        // paramSalt, paramKey and methodKey are fixed decode inputs reused by many handlers below,
        // so changing one of them alters every decode that shares it.
        val paramSalt = 1594
        val argumentText = decodeText(2827, (table[3004] + 1).toByte(), paramSalt)
        val paramKey = 2812
        val methodKey = 2823

        // The code array is built once per call, before the loop starts. A failure while building
        // it is rethrown with its reflective wrapper removed, and it never reaches the loop's
        // recovery ranges.
        val codes = try {
            // Decoded with exactly the same arguments as paramType below, so owner and paramType
            // come from the same decoded class name.
            val owner = Class.forName(decodeText(paramKey, table[31], paramSalt))
            // The salt byte is sign-extended before the OR, so a negative table entry gives a
            // negative offset. A byte of -1 yields -1 or 0x628 = -1, while a byte of 5 yields
            // 0x62D.
            val methodName = decodeText(methodKey, table[144], table[144].toInt() or 0x628)
            val paramType = Class.forName(decodeText(paramKey, table[31], paramSalt))
            // Calls a one-argument instance method with receiverText as the receiver and
            // argumentText as the argument, and requires an array back. A null receiverText makes
            // Method.invoke throw NullPointerException, and a non-array result throws
            // ClassCastException at the cast.
            val parts = owner.getMethod(methodName, paramType).invoke(receiverText, argumentText) as Array<*>
            // Each part becomes one code. A static one-argument method turns the part into an
            // object, then a no-argument method on that object yields the Int. The three
            // Class.forName lookups repeat for every element. An empty array gives an empty
            // program: the first read at index 0 then throws, and with next equal to 1, outside
            // every recovery range, the failure is rethrown.
            IntArray(parts.size) { i ->
                val part = parts[i]
                val seed = decodeSeed
                // The seed-based key is truncated to a Short, so only the low 16 bits of
                // decodeSeed or 0xa62 count.
                val boxType = Class.forName(decodeText((seed or 0xa62).toShort().toInt(), byteTable[31], 1575))
                val convertName = decodeText(2821, byteTable[43], byteTable[43].toInt() or 0x617)
                val argType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                // The receiver is null, so the decoded method must be static; an instance method
                // would make Method.invoke throw NullPointerException.
                val boxed = boxType.getMethod(convertName, argType).invoke(null, part)
                // Decoded from the same arguments as boxType.
                val unboxType = Class.forName(decodeText((seed or 0xa62).toShort().toInt(), byteTable[31], 1575))
                // The cast to Int unboxes the reflective result and throws if that result is null
                // or not an Integer.
                unboxType.getMethod(decodeText(2820, byteTable[36], 1553)).invoke(boxed) as Int
            }
        } catch (error: Throwable) {
            // Reflective calls wrap the callee's exception in InvocationTargetException. Taking
            // cause rethrows the callee's own exception, and when there is no cause the error
            // itself is rethrown.
            throw error.cause ?: error
        }

        // The program counter. It starts at the first code, and each handler either sets it to
        // jump or lets it advance to next.
        var index = 0
        // The loop has no exit condition. It ends only through the return in the -8 handler, or
        // through an exception that the catch block does not resume.
        while (true) {
            // next is captured before the step runs. A failure is therefore matched against the
            // index after the failing instruction, and the recovery ranges in the catch block are
            // written in that shifted index.
            val next = index + 1
            try {
                // step returns a selector for the instruction at index. A selector with no branch
                // here falls to the else arm, and execution just advances to next.
                when (option.step(codes[index])) {
                    -240 -> { index = 730; continue }
                    -239 -> {
                        // The extra step(104) call supplies the condition in intOperand: nonzero
                        // jumps to 699 and zero jumps to 184. The -237, -235, -233 and -231
                        // branches have the same shape but different targets.
                        option.step(104)
                        val flag = option.intOperand
                        index = if (flag != 0) 699 else 184
                        continue
                    }
                    -238 -> { index = 725; continue }
                    -237 -> {
                        option.step(104)
                        // Nonzero goes to 410, and zero goes to 394.
                        index = if (option.intOperand != 0) 410 else 394
                        continue
                    }
                    -236 -> { index = 720; continue }
                    -235 -> {
                        option.step(104)
                        val value = option.intOperand
                        // The test value != 10 adds nothing once value must equal 81. Only 81
                        // reaches 656; 10 and every other value go to 145.
                        index = if (value != 10 && value == 81) 656 else 145
                        continue
                    }
                    -234 -> { index = 715; continue }
                    -233 -> {
                        option.step(104)
                        val value = option.intOperand
                        // Likewise, only 55 reaches 158. Any other value, 11 included, goes to
                        // 688.
                        index = if (value != 11 && value == 55) 158 else 688
                        continue
                    }
                    -232 -> { index = 710; continue }
                    -231 -> {
                        option.step(104)
                        // Here the sense is reversed: any value other than 35 goes to 295, and
                        // exactly 35 goes to 260.
                        index = if (option.intOperand != 35) 295 else 260
                        continue
                    }
                    -230 -> { index = 169; continue }
                    -229 -> { index = 709; continue }
                    -228 -> {
                        // A conditional branch of this shape jumps only when intOperand is zero. A
                        // nonzero value leaves the when and continues at next. The same pattern
                        // appears elsewhere with step(11), step(7) and step(5) in place of
                        // step(17).
                        option.step(17)
                        if (option.intOperand == 0) { index = 708; continue }
                    }
                    -227 -> { index = 112; continue }
                    -226 -> { index = 698; continue }
                    -225 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 697; continue }
                    }
                    -224 -> { index = 208; continue }
                    -223 -> { index = 687; continue }
                    -222 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 686; continue }
                    }
                    -221 -> {
                        // Operand reads follow a fixed sequence: set intRegister to the operand
                        // count, call step(3), then read each operand in argument order. Objects
                        // are read with step(4) and ints with step(13).
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // The value read here survives the run because savedIntSecond is an object
                        // field. The -207 handler later writes it back into intRegister.
                        savedIntSecond = option.intOperand
                    }
                    -220 -> {
                        // Results flow back the other way. In this code an int result is placed in
                        // intRegister and handed on by step(14). Objects use objectRegister with
                        // step(2), longs step(31), floats step(45) and doubles step(65).
                        option.intRegister = savedIntFirst
                        option.step(14)
                    }
                    -219 -> { index = 622; continue }
                    -218 -> { index = 677; continue }
                    -217 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 676; continue }
                    }
                    -216 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 668; continue }
                    }
                    -215 -> { index = 721; continue }
                    -214 -> { index = 723; continue }
                    -213 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 655; continue }
                    }
                    -212 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 646; continue }
                    }
                    -211 -> { index = 79; continue }
                    -210 -> { index = 635; continue }
                    -209 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 634; continue }
                    }
                    -208 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // Stored for the -220 handler, which pushes it back later in the same run
                        // or in a later one.
                        savedIntFirst = option.intOperand
                    }
                    -207 -> {
                        option.intRegister = savedIntSecond
                        option.step(14)
                    }
                    -206 -> { index = 1; continue }
                    -205 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // The object operand must be non-null: the !! throws NullPointerException
                        // before toString is reached. The text form of the operand is then pushed
                        // as an object.
                        option.objectRegister = option.objectOperand!!.toString()
                        option.step(2)
                    }
                    -204 -> {
                        // The -204 and -203 handlers both call a one-argument instance method,
                        // with the first operand as receiver and the second as argument. They
                        // differ only in the offset used to decode the parameter type: here it is
                        // derived from decodeSeed, and in -203 it is fixed at paramSalt.
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.step(4)
                        val argument = option.objectOperand
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText(2805, byteTable[31], byteTable[31].toInt() or 0x363))
                            val name = decodeText(2822, byteTable[2833], 857)
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (decodeSeed or 0x540).toShort().toInt())
                            )
                            owner.getMethod(name, paramType).invoke(target, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        // The reflective result, null included, is pushed as an object.
                        option.step(2)
                    }
                    -203 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.step(4)
                        val argument = option.objectOperand
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText(2805, byteTable[31], byteTable[31].toInt() or 0x363))
                            val name = decodeText(2822, byteTable[2833], 857)
                            // Uses paramSalt as the offset, the only difference from the -204
                            // handler.
                            val paramType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            owner.getMethod(name, paramType).invoke(target, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -202 -> {
                        // Pushes an empty string. Several handlers below do the same thing under
                        // other selectors.
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -201 -> {
                        // Creates an instance through the no-argument constructor of the decoded
                        // class. A missing or inaccessible constructor throws, and that exception
                        // reaches the loop's catch without a reflective wrapper.
                        option.objectRegister = try {
                            Class.forName(decodeText(2805, byteTable[31], byteTable[31].toInt() or 0x363))
                                .getDeclaredConstructor().newInstance()
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -200 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // The object operand is kept in activeReader for later runs. A non-null
                        // value that is not an NfcReader throws ClassCastException here.
                        activeReader = option.objectOperand as NfcReader?
                    }
                    -199 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.objectRegister = try {
                            // The class is decoded from the same arguments as the class the loop's
                            // catch block tests failures against.
                            val owner = Class.forName(
                                decodeText(
                                    (decodeSeed or 0xa60).toShort().toInt(),
                                    byteTable[31],
                                    byteTable[31].toInt() or 0x3a0
                                )
                            )
                            // Calls a no-argument instance method on the operand and pushes
                            // whatever it returns.
                            owner.getMethod(decodeText(2818, byteTable[2862], 888)).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -198 -> { index = 589; continue }
                    -197 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Passes the string operand through KernelLogger.formatMessage and pushes
                        // the result. The cast is to a non-null String, so a null or non-String
                        // operand throws.
                        option.objectRegister = KernelLogger.formatMessage(option.objectOperand as String)
                        option.step(2)
                    }
                    -196 -> {
                        // Device configuration values such as this delay are pushed as plain ints
                        // for later instructions to use.
                        option.intRegister = ViewConfiguration.getScrollDefaultDelay()
                        option.step(14)
                    }
                    -195 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -194 -> { index = 581; continue }
                    -193 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Works like the -197 handler, but uses KernelLogger.formatTag.
                        option.objectRegister = KernelLogger.formatTag(option.objectOperand as String)
                        option.step(2)
                    }
                    -192 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -191 -> { index = 570; continue }
                    -190 -> { index = 558; continue }
                    -189 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 557; continue }
                    }
                    -188 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        val flag = try {
                            val owner = Class.forName(decodeText((decodeSeed or 0xa62).toShort().toInt(), byteTable[31], 997))
                            // Calls a no-argument instance method that returns Boolean. The result
                            // is converted to 1 for true and 0 for false, the int form that every
                            // branch test reads.
                            owner.getMethod(decodeText(2816, byteTable[3195], 899)).invoke(target) as Boolean
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.intRegister = if (flag) 1 else 0
                        option.step(14)
                    }
                    -187 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Copies the operand straight back as the result, unchanged.
                        option.objectRegister = option.objectOperand
                        option.step(2)
                    }
                    -186 -> {
                        val owner = Class.forName(decodeText((decodeSeed or 0xa62).toShort().toInt(), byteTable[31], 997))
                        // Reads a static field. get(null) works only for static fields; an
                        // instance field makes Field.get throw NullPointerException. This read is
                        // outside any try, so its exceptions reach the loop's catch directly.
                        option.objectRegister = owner.getField(decodeText(methodKey, 48.toByte(), 903)).get(null)
                        option.step(2)
                    }
                    -185 -> { index = 553; continue }
                    -184 -> { index = 551; continue }
                    -183 -> { index = 549; continue }
                    -182 -> {
                        option.step(7)
                        if (option.intOperand == 0) { index = 548; continue }
                    }
                    -181 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val argument = option.objectOperand
                        // The -181, -180 and -178 handlers each pass the operand to a static
                        // one-argument method and push its result. They differ only in the decoded
                        // class, method name and parameter type.
                        option.objectRegister = try {
                            val seed = decodeSeed
                            val owner = Class.forName(decodeText((seed or 0xa66).toShort().toInt(), byteTable[25], 1102))
                            val name = decodeText(2808, byteTable[2922], 922)
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            // A null receiver means the decoded method must be static.
                            owner.getMethod(name, paramType).invoke(null, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -180 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val argument = option.objectOperand
                        option.objectRegister = try {
                            val seed = decodeSeed
                            // The parameter type here is decoded from the same arguments as the
                            // class the loop's catch block tests against.
                            val owner = Class.forName(decodeText((seed or 0xa64).toShort().toInt(), byteTable[25], 966))
                            val name = decodeText((seed or 0xa66).toShort().toInt(), byteTable[3024], 952)
                            val paramType = Class.forName(
                                decodeText(
                                    (seed or 0xa60).toShort().toInt(),
                                    byteTable[31],
                                    byteTable[31].toInt() or 0x3a0
                                )
                            )
                            owner.getMethod(name, paramType).invoke(null, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -179 -> { index = 544; continue }
                    -178 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val argument = option.objectOperand
                        option.objectRegister = try {
                            val seed = decodeSeed
                            val owner = Class.forName(decodeText((seed or 0xa66).toShort().toInt(), byteTable[25], 1102))
                            val name = decodeText(paramKey, byteTable[3024], 981)
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            owner.getMethod(name, paramType).invoke(null, argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -177 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // The int operand becomes a Boolean, with nonzero meaning true: 2 gives
                        // true and 0 gives false. It is passed as a primitive boolean parameter.
                        val flag = option.intOperand != 0
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText((decodeSeed or 0xa62).toShort().toInt(), byteTable[31], 997))
                            // Decoded from the same arguments as the conversion method used while
                            // building the code array, but this one is looked up with a primitive
                            // boolean parameter.
                            val name = decodeText(2821, byteTable[43], byteTable[43].toInt() or 0x617)
                            owner.getMethod(name, Boolean::class.javaPrimitiveType).invoke(null, flag)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -176 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.step(4)
                        val argument = option.objectOperand
                        val flag = try {
                            val owner = Class.forName(decodeText(2795, byteTable[2833], 1044))
                            val name = decodeText(paramKey, byteTable[3025], 1012)
                            val paramType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            // Calls a one-argument instance method on the first operand with the
                            // second as argument. Its Boolean result is turned into 1 or 0 below.
                            owner.getMethod(name, paramType).invoke(target, argument) as Boolean
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.intRegister = if (flag) 1 else 0
                        option.step(14)
                    }
                    -175 -> {
                        // Process identifiers and timing values are pushed as ordinary numbers, so
                        // the program sees values that differ between processes and runs.
                        option.intRegister = android.os.Process.myPid()
                        option.step(14)
                    }
                    -174 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText(2805, byteTable[2833], 1082))
                            val name = decodeText((decodeSeed or 0xa62).toShort().toInt(), byteTable[2862], 1060)
                            // A no-argument instance method on the operand; its result is pushed
                            // as an object.
                            owner.getMethod(name).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -173 -> {
                        val owner = Class.forName(decodeText((decodeSeed or 0xa66).toShort().toInt(), byteTable[25], 1102))
                        // Reads a static field outside any try, so its exceptions reach the loop's
                        // catch unwrapped.
                        option.objectRegister = owner.getField(decodeText(2819, byteTable[2834], 1090)).get(null)
                        option.step(2)
                    }
                    -172 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Builds an AmpReader from the Context operand and pushes it. The cast
                        // throws if the operand is null or not a Context, and each reader handler
                        // below has the same shape.
                        option.objectRegister = AmpReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -171 -> { index = 510; continue }
                    -170 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 509; continue }
                    }
                    -169 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -168 -> { index = 514; continue }
                    -167 -> { index = 498; continue }
                    -166 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 497; continue }
                    }
                    -165 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = SunmiPayReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -164 -> { index = 478; continue }
                    -163 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 473; continue }
                    }
                    -162 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        val value = option.intOperand
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(2824, byteTable[3195], 1105)
                            // The -162, -139, -76 and -23 handlers pass one int to a static method
                            // that returns an int, and push that int.
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -161 -> {
                        // Pushes a fixed int constant.
                        option.intRegister = 45841
                        option.step(14)
                    }
                    -160 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(13)
                        val gravity = option.intOperand
                        option.step(13)
                        // The gravity is read first and the layout direction second, matching the
                        // parameter order of Gravity.getAbsoluteGravity. Swapping the two reads
                        // would swap the arguments.
                        option.intRegister = Gravity.getAbsoluteGravity(gravity, option.intOperand)
                        option.step(14)
                    }
                    -159 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // ImageFormat.getBitsPerPixel returns -1 for a format it does not know.
                        option.intRegister = ImageFormat.getBitsPerPixel(option.intOperand)
                        option.step(14)
                    }
                    -158 -> { index = 474; continue }
                    -157 -> { index = 455; continue }
                    -156 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 454; continue }
                    }
                    -155 -> {
                        option.intRegister = 4
                        option.step(3)
                        option.step(4)
                        val sequence = option.objectOperand as CharSequence?
                        option.step(13)
                        // The char is built from an int by its code, so 65 becomes 'A'.
                        val ch = option.intOperand.toChar()
                        option.step(13)
                        val start = option.intOperand
                        option.step(13)
                        // The four operands are read as text, char, start and end, in that order.
                        // TextUtils.indexOf returns -1 when the char is not found in that range.
                        option.intRegister = TextUtils.indexOf(sequence, ch, start, option.intOperand)
                        option.step(14)
                    }
                    -154 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = MelveliaReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -153 -> { index = 430; continue }
                    -152 -> { index = 426; continue }
                    -151 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 425; continue }
                    }
                    -150 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -149 -> { index = 618; continue }
                    -148 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = DorvovanReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -147 -> { index = 414; continue }
                    -146 -> { index = 410; continue }
                    -145 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 409; continue }
                    }
                    -144 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(50)
                        // The long operand is read with step(50) and unpacked. For a position
                        // built by getPackedPositionForChild(2, 3), this yields group 2.
                        option.intRegister = ExpandableListView.getPackedPositionGroup(option.longOperand)
                        option.step(14)
                    }
                    -143 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // Converts quarter-seconds to decimal degrees and pushes a double via
                        // step(65); 14400 quarter-seconds gives 1.0.
                        option.doubleRegister = CdmaCellLocation.convertQuartSecToDecDegrees(option.intOperand)
                        option.step(65)
                    }
                    -142 -> { index = 726; continue }
                    -141 -> { index = 728; continue }
                    -140 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 393; continue }
                    }
                    -139 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        val value = option.intOperand
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(methodKey, byteTable[2862], 1109)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -138 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -137 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = WiseasyV1Reader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -136 -> { index = 382; continue }
                    -135 -> { index = 378; continue }
                    -134 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 377; continue }
                    }
                    -133 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -132 -> { index = 615; continue }
                    -131 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = WiseasyV2Reader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -130 -> { index = 367; continue }
                    -129 -> { index = 363; continue }
                    -128 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 362; continue }
                    }
                    -127 -> {
                        option.intRegister = 4
                        option.step(3)
                        option.step(4)
                        val sequence = option.objectOperand as CharSequence?
                        option.step(4)
                        val needle = option.objectOperand as CharSequence?
                        option.step(13)
                        val start = option.intOperand
                        option.step(13)
                        // Searches for a CharSequence rather than a single char, between start and
                        // end, and returns -1 when it is absent.
                        option.intRegister = TextUtils.indexOf(sequence, needle, start, option.intOperand)
                        option.step(14)
                    }
                    -126 -> {
                        option.longRegister = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1296))
                            // Pushes the Long returned by a static no-argument method through
                            // step(31).
                            owner.getMethod(decodeText(2808, byteTable[2922], 1128)).invoke(null) as Long
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(31)
                    }
                    -125 -> { index = 612; continue }
                    -124 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = TianyuReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -123 -> { index = 342; continue }
                    -122 -> { index = 338; continue }
                    -121 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 337; continue }
                    }
                    -120 -> {
                        option.intRegister = 3
                        option.step(3)
                        option.step(13)
                        val value = option.intOperand
                        option.step(60)
                        val first = option.floatOperand
                        option.step(60)
                        val second = option.floatOperand
                        option.floatRegister = try {
                            val owner = Class.forName(decodeText(2805, byteTable[2833], 1222))
                            val name = decodeText((decodeSeed or 0xa62).toShort().toInt(), byteTable[3024], 1144)
                            // The three operands are read as one int and two floats, with the
                            // floats read via step(60). They are passed to a static (int, float,
                            // float) method, and its Float result goes back through step(45).
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, value, first, second) as Float
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(45)
                    }
                    -119 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -118 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = DspreadReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -117 -> { index = 325; continue }
                    -116 -> { index = 321; continue }
                    -115 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 320; continue }
                    }
                    -114 -> {
                        // Pushes a fixed int constant.
                        option.intRegister = 37374
                        option.step(14)
                    }
                    -113 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = KozenReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -112 -> { index = 299; continue }
                    -111 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 294; continue }
                    }
                    -110 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(50)
                        // Reads the type part of a packed position: group, child, or the null type
                        // for an unset position.
                        option.intRegister = ExpandableListView.getPackedPositionType(option.longOperand)
                        option.step(14)
                    }
                    -109 -> {
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2807, byteTable[2833], 1432))
                            val name = decodeText(2804, byteTable[2862], byteTable[2862].toInt() or 0x480)
                            // A static no-argument method whose Int result is pushed.
                            owner.getMethod(name).invoke(null) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -108 -> {
                        // getElapsedCpuTime is in milliseconds and is pushed as a long.
                        option.longRegister = android.os.Process.getElapsedCpuTime()
                        option.step(31)
                    }
                    -107 -> { index = 295; continue }
                    -106 -> { index = 277; continue }
                    -105 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 276; continue }
                    }
                    -104 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(13)
                        val first = option.intOperand
                        option.step(13)
                        val second = option.intOperand
                        option.intRegister = try {
                            val owner = Class.forName(
                                decodeText((decodeSeed or 0xa62).toShort().toInt(), byteTable[2833], 1330)
                            )
                            val name = decodeText(2807, byteTable[3024], 1187)
                            // The two ints are passed in the order they were read.
                            owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                .invoke(null, first, second) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -103 -> { index = 711; continue }
                    -102 -> { index = 713; continue }
                    -101 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 259; continue }
                    }
                    -100 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(50)
                        // For a position built by getPackedPositionForChild(2, 3), this yields
                        // child 3.
                        option.intRegister = ExpandableListView.getPackedPositionChild(option.longOperand)
                        option.step(14)
                    }
                    -99 -> {
                        option.intRegister = ViewConfiguration.getKeyRepeatTimeout()
                        option.step(14)
                    }
                    -98 -> { index = 669; continue }
                    -97 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = TelpoReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -96 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 237; continue }
                    }
                    -95 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // MeasureSpec.getSize drops the two mode bits, so the result is the low 30
                        // bits of the operand.
                        option.intRegister = View.MeasureSpec.getSize(option.intOperand)
                        option.step(14)
                    }
                    -94 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        val value = option.intOperand
                        option.floatRegister = try {
                            val owner = Class.forName(decodeText(2805, byteTable[2833], 1222))
                            val name = decodeText(2814, byteTable[3024], 1200)
                            // A static method that takes one int and returns a Float, which is
                            // pushed via step(45).
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Float
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(45)
                    }
                    -93 -> { index = 238; continue }
                    -92 -> { index = 219; continue }
                    -91 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 218; continue }
                    }
                    -90 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // The string operand may be null, because the cast is to String?.
                        option.intRegister = android.os.Process.getGidForName(option.objectOperand as String?)
                        option.step(14)
                    }
                    -89 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -88 -> { index = 242; continue }
                    -87 -> { index = 678; continue }
                    -86 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 207; continue }
                    }
                    -85 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        // The cast throws unless the first operand is an NfcManager; the -21
                        // handler pushes exactly that. isConnected is then called on the second
                        // operand with the manager in scope, and true becomes 1.
                        val manager = option.objectOperand as NfcManager
                        option.step(4)
                        option.intRegister = if (with(manager) { (option.objectOperand as String).isConnected() }) 1 else 0
                        option.step(14)
                    }
                    -84 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val sequence = option.objectOperand as CharSequence?
                        option.step(13)
                        // Finds the first occurrence of the char anywhere in the text, or returns
                        // -1.
                        option.intRegister = TextUtils.indexOf(sequence, option.intOperand.toChar())
                        option.step(14)
                    }
                    -83 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // MeasureSpec.getMode keeps only the top two bits, giving UNSPECIFIED,
                        // EXACTLY or AT_MOST.
                        option.intRegister = View.MeasureSpec.getMode(option.intOperand)
                        option.step(14)
                    }
                    -82 -> {
                        option.intRegister = ViewConfiguration.getTouchSlop()
                        option.step(14)
                    }
                    -81 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = FeitianReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -80 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = AndroidReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -79 -> { index = 184; continue }
                    -78 -> { index = 180; continue }
                    -77 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 179; continue }
                    }
                    -76 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        val value = option.intOperand
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(2825, byteTable[40], 1224)
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -75 -> {
                        val owner = Class.forName(decodeText(paramKey, byteTable[2833], 1253))
                        // Reads a static field; like the other field reads, it sits outside any
                        // try.
                        option.objectRegister = owner.getField(decodeText(methodKey, byteTable[3053], 1228)).get(null)
                        option.step(2)
                    }
                    -74 -> { index = 731; continue }
                    -73 -> { index = 733; continue }
                    -72 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 168; continue }
                    }
                    -71 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val first = option.objectOperand
                        option.step(4)
                        val second = option.objectOperand
                        val flag = try {
                            val owner = Class.forName(decodeText(2798, byteTable[25], 1546))
                            val name = decodeText(2820, byteTable[2833], 1235)
                            val seed = decodeSeed
                            val firstType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            val secondType = Class.forName(
                                decodeText(paramKey, byteTable[31], (seed or 0x540).toShort().toInt())
                            )
                            // A static two-argument method whose two parameter types are decoded
                            // from identical arguments. Its Boolean result becomes 1 or 0.
                            owner.getMethod(name, firstType, secondType).invoke(null, first, second) as Boolean
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.intRegister = if (flag) 1 else 0
                        option.step(14)
                    }
                    -70 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        // Pushes the code of the mirrored char, so '(' (40) gives ')' (41). Chars
                        // without a mirror come back unchanged.
                        option.intRegister = AndroidCharacter.getMirror(option.intOperand.toChar()).code
                        option.step(14)
                    }
                    -69 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -68 -> {
                        val owner = Class.forName(decodeText(paramKey, byteTable[2833], 1253))
                        // The salt is the negated table byte. Negating -128 gives 128, which
                        // toByte wraps back to -128.
                        val salt = (-byteTable[3048]).toByte()
                        option.objectRegister = owner.getField(decodeText(2824, salt, 1238)).get(null)
                        option.step(2)
                    }
                    -67 -> { index = 188; continue }
                    -66 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 157; continue }
                    }
                    -65 -> {
                        option.intRegister = android.os.Process.myTid()
                        option.step(14)
                    }
                    -64 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -63 -> { index = 647; continue }
                    -62 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 144; continue }
                    }
                    -61 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -60 -> { index = 134; continue }
                    -59 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 133; continue }
                    }
                    -58 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val sequence = option.objectOperand as CharSequence?
                        option.step(13)
                        // TextUtils.getOffsetBefore steps back one character from the given
                        // offset, never below zero.
                        option.intRegister = TextUtils.getOffsetBefore(sequence, option.intOperand)
                        option.step(14)
                    }
                    -57 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val sequence = option.objectOperand as CharSequence?
                        option.step(4)
                        // Finds the first occurrence of the second CharSequence in the first, or
                        // returns -1.
                        option.intRegister = TextUtils.indexOf(sequence, option.objectOperand as CharSequence?)
                        option.step(14)
                    }
                    -56 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(13)
                        val group = option.intOperand
                        option.step(13)
                        // Packs group and child into one long and pushes it with step(31). The
                        // -144 and -100 handlers recover the two parts again.
                        option.longRegister = ExpandableListView.getPackedPositionForChild(group, option.intOperand)
                        option.step(31)
                    }
                    -55 -> { index = 716; continue }
                    -54 -> { index = 718; continue }
                    -53 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 111; continue }
                    }
                    -52 -> {
                        option.intRegister = 3
                        option.step(3)
                        option.step(13)
                        val first = option.intOperand
                        option.step(13)
                        val second = option.intOperand
                        option.step(13)
                        val ch = option.intOperand.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decodeChars(first, second, ch, out)
                        // The three int operands feed decodeChars, with the third converted to a
                        // char. As with decodeText, the result arrives through the one-slot array
                        // and must be a String or null.
                        option.objectRegister = out[0] as String?
                        option.step(2)
                    }
                    -51 -> {
                        // Pushes the long constant -1.
                        option.longRegister = -1L
                        option.step(31)
                    }
                    -50 -> {
                        option.longRegister = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1296))
                            val name = decodeText(2805, byteTable[3024], byteTable[3024].toInt() or 0x4e8)
                            owner.getMethod(name).invoke(null) as Long
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(31)
                    }
                    -49 -> {
                        option.intRegister = 3
                        option.step(3)
                        option.step(4)
                        val sequence = option.objectOperand as CharSequence?
                        option.step(13)
                        val ch = option.intOperand.toChar()
                        option.step(13)
                        // TextUtils.lastIndexOf searches backward from the given index and returns
                        // -1 when the char is absent.
                        option.intRegister = TextUtils.lastIndexOf(sequence, ch, option.intOperand)
                        option.step(14)
                    }
                    -48 -> {
                        option.intRegister = 3
                        option.step(3)
                        option.step(13)
                        val first = option.intOperand
                        option.step(13)
                        val second = option.intOperand
                        option.step(13)
                        val third = option.intOperand
                        option.intRegister = try {
                            val seed = decodeSeed
                            val owner = Class.forName(decodeText((seed or 0xa62).toShort().toInt(), byteTable[2833], 1330))
                            val name = decodeText((seed or 0xa60).toShort().toInt(), byteTable[40], 1314)
                            // A static method taking three ints, passed in read order, whose Int
                            // result is pushed.
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, first, second, third) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -47 -> { index = 91; continue }
                    -46 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 90; continue }
                    }
                    -45 -> {
                        option.intRegister = ViewConfiguration.getDoubleTapTimeout()
                        option.step(14)
                    }
                    -44 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -43 -> { index = 626; continue }
                    -42 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 78; continue }
                    }
                    -41 -> {
                        option.intRegister = ViewConfiguration.getPressedStateDuration()
                        option.step(14)
                    }
                    -40 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -39 -> { index = 158; continue }
                    -38 -> { index = 68; continue }
                    -37 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 67; continue }
                    }
                    -36 -> {
                        option.intRegister = 4
                        option.step(3)
                        option.step(13)
                        val first = option.intOperand
                        option.step(13)
                        val second = option.intOperand
                        option.step(13)
                        val third = option.intOperand
                        option.step(13)
                        val fourth = option.intOperand
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2806, byteTable[2833], 1354))
                            val name = decodeText(2824, byteTable[2833], byteTable[2833].toInt() or 0x520)
                            // A static method taking four ints, passed in read order, whose Int
                            // result is pushed.
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, first, second, third, fourth) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -35 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -34 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        option.objectRegister = NewlandReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -33 -> { index = 55; continue }
                    -32 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 50; continue }
                    }
                    -31 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val argument = option.objectOperand
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2804, byteTable[2833], 1390))
                            val name = decodeText(2814, byteTable[2833], byteTable[2833].toInt() or 0x542)
                            // A static method taking a String and returning an Int. A non-String
                            // operand makes Method.invoke throw IllegalArgumentException.
                            owner.getMethod(name, String::class.java).invoke(null, argument) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -30 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -29 -> { index = 51; continue }
                    -28 -> { index = 40; continue }
                    -27 -> {
                        option.step(17)
                        if (option.intOperand == 0) { index = 39; continue }
                    }
                    -26 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val manager = option.objectOperand as NfcManager
                        option.step(4)
                        // Works like the -85 handler, but calls isAvailable.
                        option.intRegister = if (with(manager) { (option.objectOperand as String).isAvailable() }) 1 else 0
                        option.step(14)
                    }
                    -25 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            // Calls a no-argument instance method on the operand. The class is
                            // decoded from the same arguments as the class whose method split the
                            // text while the code array was being built.
                            owner.getMethod(decodeText(2822, byteTable[36], 1395)).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -24 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val encoded = option.objectOperand as String
                        option.step(13)
                        val key = option.intOperand
                        val out = arrayOfNulls<Any>(1)
                        decryptString(encoded, key, out)
                        // Reads an encoded String and an int key, then pushes decryptString's
                        // output from the one-slot array. A null operand fails the non-null String
                        // cast.
                        option.objectRegister = out[0] as String?
                        option.step(2)
                    }
                    -23 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(13)
                        val value = option.intOperand
                        option.intRegister = try {
                            val owner = Class.forName(decodeText(2807, byteTable[2833], 1432))
                            val name = decodeText(2810, byteTable[16], 1412)
                            // A static method taking one int and returning an int.
                            owner.getMethod(name, Int::class.javaPrimitiveType).invoke(null, value) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(14)
                    }
                    -22 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -21 -> {
                        // Pushes NfcManager itself, the value the -85 and -26 handlers cast back
                        // from their first operand.
                        option.objectRegister = NfcManager
                        option.step(2)
                    }
                    -20 -> { index = 583; continue }
                    -19 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Re-pushes the operand after checking it is an NfcReader or null, so a
                        // wrong type fails here rather than at the return.
                        option.objectRegister = option.objectOperand as NfcReader?
                        option.step(2)
                    }
                    -18 -> {
                        // Only evaluates the companion reference; it changes no register.
                        MockReader.Companion
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Builds a MockReader from the Context operand, in the same shape as the
                        // other reader handlers.
                        option.objectRegister = MockReader(option.objectOperand as Context)
                        option.step(2)
                    }
                    -17 -> { index = 29; continue }
                    -16 -> { index = 25; continue }
                    -15 -> {
                        option.step(11)
                        if (option.intOperand == 0) { index = 24; continue }
                    }
                    -14 -> { index = 20; continue }
                    -13 -> { index = 18; continue }
                    -12 -> {
                        option.step(7)
                        if (option.intOperand == 0) { index = 17; continue }
                    }
                    -11 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        // Copies the operand back unchanged.
                        option.objectRegister = option.objectOperand
                        option.step(2)
                    }
                    -10 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val target = option.objectOperand
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText(2805, byteTable[31], 1456))
                            // A no-argument instance method on the operand; its result is pushed.
                            owner.getMethod(decodeText(2825, byteTable[2862], 1434)).invoke(target)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -9 -> {
                        option.intRegister = 1
                        option.step(3)
                        option.step(4)
                        val argument = option.objectOperand
                        option.objectRegister = try {
                            val owner = Class.forName(decodeText(2801, byteTable[31], 1482))
                            val paramType = Class.forName(
                                decodeText(paramKey, byteTable[31], (decodeSeed or 0x540).toShort().toInt())
                            )
                            // Builds an instance with a one-argument constructor.
                            // getDeclaredConstructor matches parameter types exactly, so the
                            // decoded type must be the declared parameter type, not a supertype of
                            // it.
                            owner.getDeclaredConstructor(paramType).newInstance(argument)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        option.step(2)
                    }
                    -8 -> {
                        // step(6) supplies the value createReader returns. The cast allows null,
                        // so a run can end without a reader, while a non-reader object throws
                        // ClassCastException here.
                        option.step(6)
                        return option.objectOperand as NfcReader?
                    }
                    -7 -> { index = 10; continue }
                    -6 -> { index = 8; continue }
                    -5 -> {
                        option.step(5)
                        if (option.intOperand == 0) { index = 7; continue }
                    }
                    -4 -> {
                        // Pushes whatever an earlier -200 handler stored, possibly from a previous
                        // call.
                        option.objectRegister = activeReader
                        option.step(2)
                    }
                    -3 -> {
                        option.intRegister = 2
                        option.step(3)
                        option.step(4)
                        val first = option.objectOperand
                        option.step(4)
                        val second = option.objectOperand
                        try {
                            val owner = Class.forName(decodeText(2798, byteTable[25], 1546))
                            val name = decodeText(2807, byteTable[3024], 1517)
                            val firstType = Class.forName(
                                decodeText(paramKey, byteTable[31], (decodeSeed or 0x540).toShort().toInt())
                            )
                            // The first parameter type takes its offset from decodeSeed, and the
                            // second from paramSalt.
                            val secondType = Class.forName(decodeText(paramKey, byteTable[31], paramSalt))
                            // The return value is discarded and nothing is pushed, so this handler
                            // acts only through the call's effects.
                            owner.getMethod(name, firstType, secondType).invoke(null, first, second)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                    -2 -> {
                        option.objectRegister = ""
                        option.step(2)
                    }
                    -1 -> { index = 608; continue }
                    else -> Unit
                }
                // Advances to the next code after any handler that did not jump, including a
                // conditional branch whose zero test failed.
                index = next
            } catch (failure: Throwable) {
                // The failure type is resolved anew for each caught failure. If Class.forName or
                // decoding throws inside this catch, that new exception escapes createReader.
                val handled = Class.forName(
                    decodeText(
                        (decodeSeed or 0xa60).toShort().toInt(),
                        byteTable[31],
                        byteTable[31].toInt() or 0x3a0
                    )
                ).isInstance(failure)
                // Only failures of the guarded type raised inside the covered instruction ranges are handed back to the program.
                val resumeAt = when {
                    // The arms are tested in order, against next rather than index. A handled
                    // failure at index 20 has next 21 and resumes at 585. At index 520, next is
                    // 521 and it resumes at 536. At index 600, next is 601, outside every range,
                    // so the failure is rethrown.
                    handled && next in 21..514 -> 585
                    handled && next in 515..536 -> 536
                    handled && (next in 537..585 || next in 635..647 || next in 656..669) -> 585
                    else -> throw failure
                }
                // The failure object is placed in objectRegister and handed on by step(110) before
                // the jump, so code at the resume index can read it.
                option.objectRegister = failure
                option.step(110)
                index = resumeAt
            }
        }
    }
}
