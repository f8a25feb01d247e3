/*
 * Handles the result of a POS SDK start-up for one WiseasyV1Reader by running a step program
 * through an interpreter object. Both callbacks follow the same path. They rebuild strings from
 * the shared companion byte table with decode and use them to reflectively call a method that
 * returns an array. Each element becomes an Int through two more reflective calls, and those ints
 * are stepped through as a program, branching on the interpreter's return codes. The companion
 * initializer must finish first, because it loads a native library, fills the table and sets seed,
 * which every offset mask reads; primaryState and secondaryState live in the companion, so values
 * written by one run are seen by later runs and by every instance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.jaltedex.smartpos.InitPosSdkListener

/**
 * Wraps the reader that opcode -2 hands to the interpreter; the listener itself is passed to the
 * interpreter when each one is created.
 */
class WiseasyV1Reader1(private val reader: WiseasyV1Reader) : InitPosSdkListener {
    companion object {
        /**
         * Has no Kotlin body: the JVM binds it through JNI to a loaded native library, so any call
         * first triggers the companion initializer and its System.loadLibrary.
         */
        @JvmStatic
        @Suppress("unused")
        external fun n(first: Any?, second: Any?)

        // Loop steps of the string decoders that the obfuscator keeps in this class
        // (WiseasyV1Reader1); part of the hidden decoder, declared with the callers' signatures.
        @JvmStatic
        fun advance(cursor: Any?, next: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        /**
         * Throws UnsupportedOperationException on every call, so no call site ever gets a value
         * back.
         */
        @JvmStatic
        fun increment(cursor: Any?, next: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        /**
         * Same as increment: every call throws UnsupportedOperationException.
         */
        @JvmStatic
        fun incrementCounter(cursor: Any?, next: Any?): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")
        /**
         * Set once by initTable during the companion initializer; both callbacks assert it
         * non-null with !! before reading offsets from it.
         */
        private var table: ByteArray? = null
        /**
         * Source of the offset masks. It is 0 until initTable sets it to 239; for example, 239 and
         * 0x174 is 100, the method-name offset used by both callbacks.
         */
        private var seed: Int = 0
        /**
         * Written from the interpreter's flag by opcode -8 in either callback and read back as the
         * operand of -13 in onInitPosFail; starts at 0.
         */
        private var primaryState: Int = 0
        /**
         * Written by opcode -14 in onInitPosFail and fed to opcode 10 by -7 in both callbacks;
         * starts at 1.
         */
        private var secondaryState: Int = 0
        /**
         * Order matters: the native library is loaded before the table exists, and initTable
         * replaces the seed of 0 with 239 before any callback can mask an offset.
         */
        init {
            seed = 0
            System.loadLibrary("ea7f62")
            initTable()
            primaryState = 0
            secondaryState = 1
        }

        // Rebuilds a string by walking the delta table from the given offset.
        @Suppress("LongMethod")
        private fun decode(start: Short, length: Int, first: Byte, out: Array<Any?>) {
            // Produces length + 1 characters: the first from the key, each further one from one
            // table byte. With length 2 and offset s, the output is first+44, then that value
            // minus bytes[s+4] plus 2, then minus bytes[s+5] plus 2; bytes s+4 through s+3+length
            // must lie inside the table.
            val size = length + 1
            val bytes = table
            var index = start.toInt() + 4
            var value = first.toInt() + 44
            val arr = ByteArray(size)
            var delta: Int
            var pos: Int

            if (bytes == null) {
                value = index
                delta = size
                pos = 0
            } else {
                pos = 0
                arr[pos++] = value.toByte()
                // A length of 0 returns here with the key character alone and never reads a delta.
                if (pos == size) {
                    out[0] = String(arr, Charsets.ISO_8859_1)
                    return
                }
                // The first delta is read before the loop so the loop body can advance index
                // before fetching the next one, using each delta once in table order.
                delta = bytes[index].toInt()
            }

            while (true) {
                index++
                value = value - delta + 2
                // toByte keeps only the low 8 bits, and ISO-8859-1 maps every byte to exactly one
                // character, so the string length always equals size.
                arr[pos++] = value.toByte()
                if (pos == size) {
                    break
                }
                delta = bytes!![index].toInt()
            }
            out[0] = String(arr, Charsets.ISO_8859_1)
        }

        private fun initTable() {
            table = byteArrayOf(
                11, -103, 88, 68, -2, 7, -3, 7, 1, -3, 8, -8, 12, 1, -4, 9, 1, -5, 10, -9, 13, -10, 14, 1, -6, 11,
                -11, 15, 1, -7, 12, 1, -8, 13, -3, 2, 7, -3, 1, 8, -3, 0, 9, 1, -9, 14, -3, -2, 11, 1, -10, 15, 1, -2,
                3, 6, 1, -2, 2, 7, -3, 7, 1, -3, 8, -8, 12, 1, -4, 9, 1, -5, 10, 1, -2, 1, 8, -3, -4, 13, 1, -2,
                0, 9, -8, 12, 1, -2, 0, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6,
                5, -9, 11, -19, 23, 53, -60, 13, -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18,
                24, -21, -3, -4, 32, -9, -9, -7, 18, -2, 7, -3, 7, 1, -3, 8, -3, -4, 13, 1, -4, 9, 1, -5, 10, -9,
                13, -10, 14, 1, -6, 11, -11, 15, 1, -7, 12, 1, -8, 13, -3, -5, 14, -3, -6, 15, -4, 4, 6, 1, -9, 14,
                -9, 13, -3, 0, 9, 1, -10, 15, 1, -2, 3, 6, 1, -2, 2, 7, 1, -2, 1, 8, -11, 15, -4, 2, 8, -4, 1, 9,
                -4, 0, 10, -4, -1, 11, 1, -7, 12, 1, -2, 0, 9, -4, -2, 12, -4, -3, 13, -3, 0, 9, 1, -2, -1,
                10, -9, 13, -3, 0, 9, 1, -2, -2, 11, 1, -2, -3, 12, 1, -2, -4, 13, 1, -2, -4, 13, 1, -2, -5, 14,
                -8, 12, 1, -2, -6, 15, -3, -4, 13, 1, -2, -6
            )
            seed = 239
        }
    }
    /**
     * Runs the failure program: the interpreter is built with this listener and the SDK error
     * code, the opcode ints are fetched and converted as in onInitPosSuccess, and the loop adds a
     * handler that catches throws from a fixed band of steps.
     */
    override fun onInitPosFail (code: Int) {
        val vm = KernelCrashReportingcreateSentry8lvlFromName1(this@WiseasyV1Reader1, code)
        val mask = seed
        // With seed at 239, 239 and 0x395 is 133, so the receiver string starts at offset 133 with
        // a length argument of 134, giving 135 characters.
        val start = (mask and 0x395).toShort()
        val bytes = table!!
        val key = bytes[8]
        var out = arrayOfNulls<Any>(1)
        decode(start, (start + 1).toShort().toInt(), key, out)
        val target = out[0] as String
        // Offset 85 is shared by the argument, the owner class and the parameter type; the class
        // and the type are decoded with identical arguments, so they always name the same class.
        val base: Short = 85
        val argLength = bytes[41].toShort()
        out = arrayOfNulls(1)
        decode(base, argLength.toInt(), argLength.toByte(), out)
        val argument = out[0] as String
        // The decoded receiver string is the invoke target and the one decoded argument its only
        // parameter; a result that is not an array fails the cast.
        try {
            val args: Array<Any?> = arrayOf(argument)
            val classLength = bytes[27].toShort()
            val classOut = arrayOfNulls<Any>(1)
            decode(base, classLength.toInt(), 62, classOut)
            val owner = Class.forName(classOut[0] as String)
            val methodLength = bytes[100].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decode((mask and 0x174).toShort(), methodLength.toInt(), (methodLength.toInt() or 0x43).toByte(), methodOut)
            val methodName = methodOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeLength = bytes[27].toShort()
            val typeOut = arrayOfNulls<Any>(1)
            decode(base, typeLength.toInt(), 62, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            owner.getMethod(methodName, *types).invoke(target, *args) as Array<*>
        } catch (e: Throwable) {
            // Reflective calls wrap the callee's exception in InvocationTargetException, so
            // rethrowing the cause lets the callee's own exception leave; a throwable with no
            // cause is rethrown unchanged.
            throw e.cause ?: e
        }.let { array ->
            val ints: IntArray = IntArray(array.size)
    
            // Each element becomes one opcode: a static method, invoked with a null receiver,
            // takes the element, and a no-argument method on its result yields an Int. ints keeps
            // the array's order, so ints[k] is the opcode for step k.
            for ((i, element) in array.withIndex()) {
                try {
                    val args = arrayOf<Any?>(element)
                    val elementMask = seed
                    val elementBytes = table!!
                    val classLength = (elementBytes[120] - 1).toShort()
                    val classOut = arrayOfNulls<Any>(1)
                    // With seed 239, elementMask and 0x178 is 104 and elementMask and 0x15a is 74;
                    // the two class lookups use identical arguments and name the same class.
                    decode((elementMask and 0x178).toShort(), classLength.toInt(), (classLength.toInt() or 0x2e).toByte(), classOut)
                    val owner = Class.forName(classOut[0] as String)
                    val methodLength = elementBytes[55].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decode(120, methodLength.toInt(), (elementMask and 0x15a).toByte(), methodOut)
                    val methodName = methodOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val typeLength = elementBytes[27].toShort()
                    val typeOut = arrayOfNulls<Any>(1)
                    decode(base, typeLength.toInt(), 62, typeOut)
                    types[0] = Class.forName(typeOut[0] as String)
                    val boxed = owner.getMethod(methodName, *types).invoke(null, *args)
                    val valueClassLength = (elementBytes[120] - 1).toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decode((elementMask and 0x178).toShort(), valueClassLength.toInt(), (valueClassLength.toInt() or 0x2e).toByte(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueMethodLength = elementBytes[5].toShort()
                    val valueMethodOut = arrayOfNulls<Any>(1)
                    decode(126, valueMethodLength.toInt(), 61, valueMethodOut)
                    valueClass.getMethod(valueMethodOut[0] as String).invoke(boxed) as Int
                }
                catch (e3: Throwable) {
                    throw e3.cause ?: e3
                }.let {
                    ints[i] = it
                }
            }
    
            // Runs the opcode sequence; failures between steps 23 and 28 jump to the handler at 21.
            var pc = 0
            while (true) {
                // next is fixed before dispatch, so branches that end without continue advance one
                // step, and the catch judges the failing step by it.
                val next = pc + 1
                try {
                    // Negative return codes select branches; any other value falls through to pc =
                    // next. Targets are fixed indexes into ints, so a fetched array of another
                    // length or order changes which code runs.
                    when (vm.execute(ints[pc])) {
                        -19 -> {
                            pc = 39
                            continue
                        }
                        -18 -> {
                            vm.execute(16)
                            // After opcode 16, a nonzero flag jumps to step 9 and zero to step 22.
                            if (vm.flag != 0) {
                                pc = 9
                                continue
                            }
                            pc = 22
                            continue
                        }
                        -17 -> {
                            pc = 1
                            continue
                        }
                        -16 -> {
                            pc = 38
                            continue
                        }
                        -15 -> {
                            vm.execute(28)
                            // Only a zero flag jumps to 37; otherwise control falls through to the
                            // next step.
                            if (vm.flag == 0) {
                                pc = 37
                                continue
                            }
                        }
                        -14 -> {
                            vm.operand = 1
                            vm.execute(2)
                            vm.execute(5)
                            // Same sequence as -8, but the flag goes to secondaryState, which
                            // later runs read through -7.
                            secondaryState = vm.flag
                        }
                        -13 -> {
                            // Hands primaryState, possibly written by an earlier run of either
                            // callback, to opcode 10.
                            vm.operand = primaryState
                            vm.execute(10)
                        }
                        -12 -> {
                            vm.execute(21)
                            // The throw stays inside the try, so it reaches the handler when next
                            // is in range and leaves the method otherwise.
                            throw vm.lastPopped as Throwable
                        }
                        -11 -> {
                            pc = 40
                            continue
                        }
                        -10 -> {
                            pc = 42
                            continue
                        }
                        -9 -> {
                            vm.execute(14)
                            if (vm.flag == 0) {
                                pc = 20
                                continue
                            }
                        }
                        -8 -> {
                            vm.operand = 1
                            vm.execute(2)
                            vm.execute(5)
                            primaryState = vm.flag
                        }
                        -7 -> {
                            vm.operand = secondaryState
                            vm.execute(10)
                        }
                        -6 -> {
                            // The only normal exit; otherwise the loop runs until a throw escapes.
                            return
                        }
                        -5 -> {
                            pc = 28
                            continue
                        }
                        -4 -> {
                            pc = 11
                            continue
                        }
                        -3 -> {
                            vm.operand = 2
                            vm.execute(2)
                            vm.execute(3)
                            // The popped value must be a WiseasyV1Reader or null, or the cast
                            // throws; the flag then becomes setReady's Boolean.
                            val owner = vm.lastPopped as WiseasyV1Reader?
                            vm.execute(5)
                            WiseasyV1Reader.setReady(owner, vm.flag != 0)
                        }
                        -2 -> {
                            vm.operand = 1
                            vm.execute(2)
                            vm.execute(3)
                            // The popped value must be a WiseasyV1Reader1; its reader is stored as
                            // interpreter input before opcode 4 runs.
                            vm.inputObject = (vm.lastPopped as WiseasyV1Reader1).reader
                            vm.execute(4)
                        }
                        -1 -> {
                            pc = 6
                            continue
                        }
                    }
                    pc = next
                } catch (failure: Throwable) {
                    // Example: a throw at step 22 gives next 23 and is handled; a throw at step 28
                    // gives next 29 and is rethrown.
                    if (next < 23 || next > 28) {
                        throw failure
                    }
                    // The failure is handed to the interpreter as input before opcode 29 runs, and
                    // execution resumes at step 21.
                    vm.inputObject = failure
                    vm.execute(29)
                    pc = 21
                }
            }
        }
    }
    /**
     * Runs the success program with the same fetch, conversion and dispatch as onInitPosFail. Here
     * the interpreter gets no error code, the receiver string comes from other offsets, the branch
     * targets differ, and no handler exists, so any throw ends the method.
     */
    override fun onInitPosSuccess () {
        val vm = KernelCrashReportingcreateSentry8lvlFromName1(this@WiseasyV1Reader1)
        val bytes = table!!
        var out = arrayOfNulls<Any>(1)
        // The receiver's offset and key are table values rather than seed masks, and its length
        // argument is start or 0x55.
        val start = bytes [41].toShort()
        val key = bytes[8]
        d@ run {
            decode(start, (start.toInt() or 0x55).toShort().toInt(), key, out)
        }
        val target = out[0] as String
        val base: Short = 85
        val argLength = bytes [41].toShort()
        out = arrayOfNulls(1)
        decode(base, argLength.toInt(), argLength.toByte(), out)
        val argument = out[0] as String
        try {
            val args: Array<Any?> = arrayOf(argument)
            val classLength = bytes[27].toShort()
            val classOut = arrayOfNulls<Any>(1)
            decode(base, classLength.toInt(), 62, classOut)
            val owner = Class.forName(classOut[0] as String)
            val methodStart = (seed and 0x174).toShort()
            val methodLength = bytes[100].toShort()
            val methodOut = arrayOfNulls<Any>(1)
            decode(methodStart, methodLength.toInt(), (methodLength.toInt() or 0x43).toByte(), methodOut)
            val methodName = methodOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeLength = bytes[27].toShort()
            val typeOut = arrayOfNulls<Any>(1)
            decode(base, typeLength.toInt(), 62, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            owner.getMethod(methodName, *types).invoke(target, *args) as Array<*>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }.let { array ->
            val ints: IntArray = IntArray(array.size)
    
            for ((i, element) in array.withIndex()) {
                try {
                    val args = arrayOf<Any?>(element)
                    val elementMask = seed
                    val elementBytes = table!!
                    val classLength = (elementBytes[120] - 1).toShort()
                    val classOut = arrayOfNulls<Any>(1)
                    decode((elementMask and 0x178).toShort(), classLength.toInt(), (classLength.toInt() or 0x2e).toByte(), classOut)
                    val owner = Class.forName(classOut[0] as String)
                    val methodLength = elementBytes[55].toShort()
                    val methodOut = arrayOfNulls<Any>(1)
                    decode(120, methodLength.toInt(), (elementMask and 0x15a).toByte(), methodOut)
                    val methodName = methodOut[0] as String
                    val types = arrayOfNulls<Class<*>>(1)
                    val typeLength = elementBytes[27].toShort()
                    val typeOut = arrayOfNulls<Any>(1)
                    decode(base, typeLength.toInt(), 62, typeOut)
                    types[0] = Class.forName(typeOut[0] as String)
                    val boxed = owner.getMethod(methodName, *types).invoke(null, *args)
                    val valueClassLength = (elementBytes[120] - 1).toShort()
                    val valueClassOut = arrayOfNulls<Any>(1)
                    decode((elementMask and 0x178).toShort(), valueClassLength.toInt(), (valueClassLength.toInt() or 0x2e).toByte(), valueClassOut)
                    val valueClass = Class.forName(valueClassOut[0] as String)
                    val valueMethodLength = elementBytes[5].toShort()
                    val valueMethodOut = arrayOfNulls<Any>(1)
                    decode(126, valueMethodLength.toInt(), 61, valueMethodOut)
                    valueClass.getMethod(valueMethodOut[0] as String).invoke(boxed) as Int
                }
                catch (e3: Throwable) {
                    throw e3.cause ?: e3
                }.let {
                    ints[i] = it
                }
            }
    
            // Runs the opcode sequence until the interpreter signals the end.
            var pc = 0
    
            while (true) {
                val next = pc + 1
                // No try surrounds dispatch, so an exception from execute, a failed cast or an
                // index past the end of ints ends the callback.
                when (vm.execute(ints[pc])) {
                    -13 -> {
                        pc = 25
                        continue
                    }
                    -12 -> {
                        vm.execute(16)
                        // After opcode 16, a nonzero flag jumps to step 20 and zero back to step
                        // 1.
                        if (vm.flag != 0) {
                            pc = 20
                            continue
                        }
                        pc = 1
                        continue
                    }
                    -11 -> {
                        pc = 26
                        continue
                    }
                    -10 -> {
                        pc = 28
                        continue
                    }
                    -9 -> {
                        vm.execute(14)
                        if (vm.flag == 0) {
                            pc = 19
                            continue
                        }
                    }
                    -8 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(5)
                        // The stored flag outlives this run; onInitPosFail reads it through its
                        // -13 branch.
                        primaryState = vm.flag
                    }
                    -7 -> {
                        vm.operand = secondaryState
                        vm.execute(10)
                    }
                    -6 -> {
                        // The only normal exit of the success loop.
                        return
                    }
                    -5 -> {
                        pc = 11
                        continue
                    }
                    -4 -> {
                        pc = 9
                        continue
                    }
                    -3 -> {
                        vm.operand = 2
                        vm.execute(2)
                        vm.execute(3)
                        val owner = vm.lastPopped as WiseasyV1Reader?
                        vm.execute(5)
                        // Same readiness update as in onInitPosFail: the popped value must be a
                        // WiseasyV1Reader or null.
                        WiseasyV1Reader.setReady(owner, vm.flag != 0)
                    }
                    -2 -> {
                        vm.operand = 1
                        vm.execute(2)
                        vm.execute(3)
                        vm.inputObject = (vm.lastPopped as WiseasyV1Reader1).reader
                        vm.execute(4)
                    }
                    -1 -> {
                        pc = 6
                        continue
                    }
                }
                pc = next
            }
        }
    }
}
