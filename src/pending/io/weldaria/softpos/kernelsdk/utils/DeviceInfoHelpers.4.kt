package io.weldaria.softpos.kernelsdk.utils

import android.content.Context
import android.util.DisplayMetrics
import java.lang.reflect.Field

/**
 * Every member access in this class goes through reflection with names decoded at run time. A
 * renamed or removed target therefore fails only when its instruction runs.
 */
class DeviceInfoHelpers {

    // Builds the display metrics by running an encoded instruction list through
    // InternalReadercardListener1; every type and member is resolved by reflection
    // from names decoded out of the shared table.
    private fun getDisplayMetrics(context: Context): DisplayMetrics? {
        // The listener is created per call, so operand and register state never crosses calls.
        // Only the companion fields do.
        val listener = InternalReadercardListener1(this, context)
        // The companion table must be loaded before this runs, or !! throws NullPointerException.
        // Later steps read stringData again each time instead of reusing data.
        val data = stringData!!
        val programByte = data[113]
        // The third argument keeps every bit of 0x1BC. A byte of 0x05 gives 0x1BD, and a negative
        // byte is sign-extended first, so -1 stays -1.
        val programText = decodeString(9512, programByte, (programByte.toInt() or 0x1bc).toShort())
        val typeKey: Short = 5799
        val argumentByte = data[186]
        val programArgument = decodeString(typeKey, argumentByte, argumentByte.toShort())

        val parts: Array<*>
        try {
            val args = arrayOf<Any?>(programArgument)
            val owner = Class.forName(decodeString(typeKey, data[5862], data[53].toShort()))
            val methodName = decodeString(5814, data[8682], data[5].toShort())
            val parameterTypes = arrayOf<Class<*>?>(
                Class.forName(decodeString(typeKey, data[5862], data[53].toShort()))
            )
            // The decoded program text is the receiver of the lookup. The result must be an Array,
            // or the cast throws ClassCastException.
            parts = owner.getMethod(methodName, *parameterTypes).invoke(programText, *args) as Array<*>
        } catch (e: Throwable) {
            // Any throwable that carries a cause is replaced by that cause, not only
            // InvocationTargetException. Callers therefore see the failure of the reflected method
            // itself. A throwable without a cause is rethrown unchanged.
            throw e.cause ?: e
        }

        // Turn every part of the program text into an instruction number.
        val program = IntArray(parts.size)
        var i = 0
        while (i < parts.size) {
            val part = parts[i]
            val value: Int
            try {
                val args = arrayOf<Any?>(part)
                val numberKey: Short = 5818
                // The table is fetched again for every part, so it must stay non-null for the
                // whole conversion.
                val table = stringData!!
                val owner = Class.forName(decodeString(numberKey, table[5862], table[27].toShort()))
                val methodName = decodeString(5834, table[6621], table[74].toShort())
                val parameterTypes = arrayOf<Class<*>?>(
                    Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                )
                // A null receiver means a static method is expected here. The boxed result is then
                // unboxed by calling a no-argument method on it, and that result must be an Int.
                val boxed = owner.getMethod(methodName, *parameterTypes).invoke(null, *args)
                val valueOwner = Class.forName(decodeString(numberKey, table[5862], table[27].toShort()))
                value = valueOwner.getMethod(
                    decodeString(5840, (-table[5857]).toByte(), table[6].toShort())
                ).invoke(boxed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            program[i] = value
            i++
        }

        // The loop has no exit condition. It ends only through the return under -39 or a thrown
        // exception. A pc past the end of program throws ArrayIndexOutOfBoundsException, and that
        // is rethrown unless next falls in the guarded range.
        var pc = 0
        while (true) {
            // next is taken before the instruction runs, for two reasons. Instructions that do not
            // jump fall through to pc + 1, and the catch below decides whether an exception is
            // guarded by looking at next, not pc.
            val next = pc + 1
            try {
                // Each instruction number goes to the listener. A negative result selects a host
                // action below, and any other result falls through to next. The results -53, -50,
                // -49, -45, -44, -40, -36, -14, -13 and -1 are unconditional jumps. They use
                // continue, so pc = next is skipped.
                when (listener.execute(program[pc])) {
                    -53 -> {
                        pc = 117
                        continue
                    }
                    -52 -> {
                        listener.execute(131)
                        // Only an intOperand of exactly 75 continues at 89. Every other value
                        // jumps to 113.
                        if (listener.intOperand != 75) {
                            pc = 113
                            continue
                        }
                        pc = 89
                        continue
                    }
                    -51 -> {
                        listener.execute(118)
                        // The stored object must be a Throwable. A null or other value fails the
                        // cast instead. Because this happens inside the try, a throw at pc 113 to
                        // 116 is routed to the handler again.
                        throw listener.objectOperand as Throwable
                    }
                    -50 -> {
                        pc = 118
                        continue
                    }
                    -49 -> {
                        pc = 120
                        continue
                    }
                    -48 -> {
                        listener.execute(69)
                        // A zero result jumps to 111. Any non-zero value falls through to the next
                        // instruction.
                        if (listener.intOperand == 0) {
                            pc = 111
                            continue
                        }
                    }
                    -47 -> {
                        // Setting intRegister to n and then calling execute(3) comes before
                        // exactly n operand reads. The reads are execute(7) for int, execute(4)
                        // for object and execute(139) for float. Every action below keeps this
                        // count equal to the number of reads that follow.
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(7)
                        // primaryCache and secondaryCache live in the companion object. A value
                        // stored here outlives this call and is seen by every DeviceInfoHelpers
                        // instance.
                        primaryCache = listener.intOperand
                    }
                    -46 -> {
                        listener.intRegister = secondaryCache
                        // Results go back through a typed register followed by a fixed listener
                        // call. The pairs are int with 8, object with 2, float with 34 and long
                        // with 22.
                        listener.execute(8)
                    }
                    -45 -> {
                        pc = 1
                        continue
                    }
                    -44 -> {
                        pc = 100
                        continue
                    }
                    -43 -> {
                        listener.execute(223)
                        if (listener.intOperand == 0) {
                            pc = 99
                            continue
                        }
                    }
                    -42 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(7)
                        secondaryCache = listener.intOperand
                    }
                    -41 -> {
                        listener.intRegister = primaryCache
                        listener.execute(8)
                    }
                    -40 -> {
                        pc = 91
                        continue
                    }
                    -39 -> {
                        listener.execute(118)
                        // This is the only normal return. A null operand is allowed and gives a
                        // null result.
                        return listener.objectOperand as DisplayMetrics?
                    }
                    -38 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        // The first object read is the receiver and the second is the argument.
                        // Swapping the two reads would invoke the method on the wrong object.
                        val target = listener.objectOperand
                        listener.execute(4)
                        val value = listener.objectOperand
                        try {
                            val args = arrayOf<Any?>(value)
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10255, table[7471], table[5880].toShort()))
                            val methodName = decodeString(10274, table[10577], table[12].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                            )
                            owner.getMethod(methodName, *parameterTypes).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -37 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(9976, table[7471], table[6357].toShort()))
                            val methodName = decodeString(
                                (stringKeyMask or 0x27ae).toShort(), table[10577], table[27].toShort()
                            )
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -36 -> {
                        pc = 101
                        continue
                    }
                    -35 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        listener.execute(7)
                        val value = listener.intOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        val field: Field = owner.getField(decodeString(8807, table[6063], table[12].toShort()))
                        // getField finds only public fields, inherited ones included. A missing
                        // name throws NoSuchFieldException, which has no cause and is not caught
                        // here.
                        field.setInt(target, value)
                    }
                    -34 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        listener.intRegister = owner.getField(
                            decodeString(8807, table[6063], table[12].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -33 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        listener.execute(139)
                        val value = listener.floatOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        owner.getField(decodeString(8801, table[6063], table[74].toShort()))
                            .setFloat(target, value)
                    }
                    -32 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        listener.floatRegister = owner.getField(
                            decodeString(8801, table[6063], table[74].toShort())
                        ).getFloat(target)
                        listener.execute(34)
                    }
                    -31 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(8662, table[7471], table[6314].toShort()))
                            val methodName = decodeString(10223, table[10577], table[27].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -30 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(6051, table[7471], table[5911].toShort()))
                            val methodName = decodeString(8651, table[10577], table[30].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -29 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        listener.execute(7)
                        val value = listener.intOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        val field: Field = owner.getField(decodeString(8816, table[6558], table[30].toShort()))
                        field.setInt(target, value)
                    }
                    -28 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        listener.intRegister = owner.getField(
                            decodeString(10218, table[5948], table[60].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -27 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        listener.intRegister = owner.getField(
                            decodeString(10216, (-table[7047]).toByte(), table[33].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -26 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val value: Int
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10158, table[7471], table[5893].toShort()))
                            val methodName = decodeString(10211, table[6558], table[60].toShort())
                            value = owner.getMethod(methodName).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.intRegister = value
                        listener.execute(8)
                    }
                    -25 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        listener.execute(7)
                        val value = listener.intOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                        val field: Field = owner.getField(
                            decodeString((stringKeyMask or 0x222a).toShort(), table[5985], table[17].toShort())
                        )
                        field.setInt(target, value)
                    }
                    -24 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        listener.intRegister = owner.getField(
                            decodeString(
                                (stringKeyMask or 0x278e).toShort(), (-table[5989]).toByte(), table[5].toShort()
                            )
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -23 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val table = stringData!!
                        val owner = Class.forName(decodeString(10182, table[7471], table[5911].toShort()))
                        val fieldKey: Short = 10204
                        listener.intRegister = owner.getField(
                            decodeString(fieldKey, (fieldKey.toInt() and 0x60).toByte(), table[41].toShort())
                        ).getInt(target)
                        listener.execute(8)
                    }
                    -22 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val value: Int
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10158, table[7471], table[5893].toShort()))
                            val methodName = decodeString(10178, table[5985], table[5].toShort())
                            value = owner.getMethod(methodName).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.intRegister = value
                        listener.execute(8)
                    }
                    -21 -> {
                        val created: Any?
                        try {
                            val table = stringData!!
                            created = Class.forName(decodeString(8775, table[7471], table[5844].toShort()))
                                .getDeclaredConstructor().newInstance()
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = created
                        listener.execute(2)
                    }
                    -20 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10023, table[7471], table[6357].toShort()))
                            val methodName = decodeString(10150, table[10577], table[9].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -19 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        listener.execute(7)
                        val value = listener.intOperand
                        val result: Any?
                        try {
                            val args = arrayOf<Any?>(value)
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10100, table[7471], table[5805].toShort()))
                            val methodName = decodeString(10124, table[10577], table[5844].toShort())
                            // javaPrimitiveType selects the overload that takes a primitive int.
                            // The boxed value in args is unboxed by invoke.
                            result = owner.getMethod(methodName, Int::class.javaPrimitiveType).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -18 -> {
                        val value: Int
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10062, table[7471], table[6027].toShort()))
                            val methodName = decodeString(10091, table[8682], table[12].toShort())
                            // A null receiver calls a static method. A null result fails the cast
                            // to Int.
                            value = owner.getMethod(methodName).invoke(null) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.intRegister = value
                        listener.execute(8)
                    }
                    -17 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(10023, table[7471], table[6357].toShort()))
                            val methodName = decodeString(10048, table[10577], table[50].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -16 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val first = listener.objectOperand
                        listener.execute(4)
                        val second = listener.objectOperand
                        try {
                            val args = arrayOf<Any?>(first, second)
                            val ownerKey = (stringKeyMask or 0x1686).toShort()
                            val table = stringData!!
                            val owner = Class.forName(decodeString(ownerKey, table[5858], table[6027].toShort()))
                            val methodName = decodeString(6931, table[6299], table[5844].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(5896, table[5862], table[53].toShort())),
                                Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            )
                            // Both parameter types are resolved before the lookup. A
                            // ClassNotFoundException for either one aborts the instruction.
                            owner.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -15 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(9976, table[7471], table[6357].toShort()))
                            val methodName = decodeString(10001, table[10577], table[5911].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -14 -> {
                        pc = 77
                        continue
                    }
                    -13 -> {
                        pc = 25
                        continue
                    }
                    -12 -> {
                        listener.execute(163)
                        if (listener.intOperand == 0) {
                            pc = 24
                            continue
                        }
                    }
                    -11 -> {
                        val table = stringData!!
                        val owner = Class.forName(decodeString(7450, table[7471], table[5961].toShort()))
                        listener.intRegister = owner.getField(
                            decodeString(7473, table[5925], table[74].toShort())
                        ).getInt(null)
                        listener.execute(8)
                    }
                    -10 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectRegister = listener.objectOperand
                        listener.execute(2)
                    }
                    -9 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val first = listener.objectOperand
                        listener.execute(4)
                        val second = listener.objectOperand
                        try {
                            val args = arrayOf<Any?>(first, second)
                            val ownerKey = (stringKeyMask or 0x1686).toShort()
                            val table = stringData!!
                            val owner = Class.forName(decodeString(ownerKey, table[5858], table[6027].toShort()))
                            val methodName = decodeString(6088, table[6299], table[30].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(5896, table[5862], table[53].toShort())),
                                Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            )
                            owner.getMethod(methodName, *parameterTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -8 -> {
                        listener.objectRegister = ""
                        listener.execute(2)
                    }
                    -7 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        listener.execute(4)
                        val value = listener.objectOperand
                        val result: Any?
                        try {
                            val args = arrayOf<Any?>(value)
                            val table = stringData!!
                            val owner = Class.forName(decodeString(6051, table[7471], table[5911].toShort()))
                            val methodName = decodeString(6073, table[10577], table[53].toShort())
                            val parameterTypes = arrayOf<Class<*>?>(
                                Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            )
                            result = owner.getMethod(methodName, *parameterTypes).invoke(target, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -6 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectOperand
                        val result: Any?
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(typeKey, table[5862], table[53].toShort()))
                            val methodName = decodeString(6046, (-table[5857]).toByte(), table[60].toShort())
                            result = owner.getMethod(methodName).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectRegister = result
                        listener.execute(2)
                    }
                    -5 -> {
                        listener.intRegister = 3
                        listener.execute(3)
                        listener.execute(7)
                        val first = listener.intOperand
                        listener.execute(7)
                        val second = listener.intOperand
                        listener.execute(7)
                        // Int.toChar keeps the low 16 bits, so 65 becomes 'A' and 65601 also
                        // becomes 'A'.
                        val symbol = listener.intOperand.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decryptString(first, second, symbol, out)
                        // The first slot of out carries the result. A slot left empty gives a null
                        // string.
                        listener.objectRegister = out[0] as String?
                        listener.execute(2)
                    }
                    -4 -> {
                        listener.intRegister = 2
                        listener.execute(3)
                        listener.execute(7)
                        val first = listener.intOperand
                        listener.execute(7)
                        val second = listener.intOperand
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(first, second)
                            // stringKeyMask is read at each use, so the name that is resolved
                            // depends on its current value.
                            val ownerKey = (stringKeyMask or 0x1728).toShort()
                            val table = stringData!!
                            val owner = Class.forName(decodeString(ownerKey, table[7471], table[5893].toShort()))
                            val methodName = decodeString(8747, table[10577], table[17].toShort())
                            // Both parameters are declared as primitive int so that getMethod
                            // matches the int overload, not a boxed one.
                            value = owner.getMethod(
                                methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            ).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.intRegister = value
                        listener.execute(8)
                    }
                    -3 -> {
                        val value: Long
                        try {
                            val table = stringData!!
                            val owner = Class.forName(decodeString(6470, table[7471], table[5988].toShort()))
                            val methodName = decodeString(9957, table[7858], table[5880].toShort())
                            // The static result must be a Long, which is handed back through
                            // longRegister.
                            value = owner.getMethod(methodName).invoke(null) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.longRegister = value
                        listener.execute(22)
                    }
                    -2 -> {
                        listener.intRegister = 1
                        listener.execute(3)
                        listener.execute(7)
                        val argument = listener.intOperand
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(argument)
                            val table = stringData!!
                            val owner = Class.forName(decodeString(6546, table[7471], table[5988].toShort()))
                            val methodName = decodeString(6567, table[5948], table[41].toShort())
                            value = owner.getMethod(methodName, Int::class.javaPrimitiveType)
                                .invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.intRegister = value
                        listener.execute(8)
                    }
                    -1 -> {
                        pc = 85
                        continue
                    }
                    else -> {
                    }
                }
                pc = next
            } catch (e: Throwable) {
                // Only instructions 113 to 116 are guarded; their failures go to the handler at 112.
                if (next < 114 || next > 117) {
                    throw e
                }
                // The throwable is handed to the listener before resuming so that code from 112
                // onward can read it. Only -51 rethrows the stored object.
                listener.objectRegister = e
                listener.execute(353)
                // Resuming at 112 skips the rest of the guarded instructions.
                pc = 112
            }
        }
    }

    // Decodes one name from the shared table.
    private fun decodeString(s: Short, b: Byte, s1: Short): String? {
        val out = arrayOfNulls<Any>(1)
        // The function returns whatever decryptBytes leaves in slot 0. A slot left unset comes
        // back as null.
        decryptBytes(s, b, s1, out)
        return out[0] as String?
    }

    companion object {
        /**
         * All of these fields belong to the class, not to an instance, so every DeviceInfoHelpers
         * shares them.
         */
        private var stringData: ByteArray? = null
        private var stringKeyMask: Int = 0
        private var charTable: CharArray? = null
        private var longKey: Long = 0L
        private var intKey: Int = 0
        private var primaryCache: Int = 0
        private var secondaryCache: Int = 0
    }
}
