/*
 * Runs a one-argument function reference by interpreting small opcode programs rather than plain
 * Kotlin code. Both invoke and invokeReceiver follow the same path. Each one decodes a program
 * string and a separator from the shared byte table. It splits the program into tokens through a
 * reflectively resolved method and turns each token into an int through a reflectively resolved
 * parse and unbox pair. It then steps through the opcodes with a StackMachine. Negative codes that
 * execute returns pick a branch handled in place: a jump, a conditional skip, a nested call, a
 * push or a return. The companion's table and three int fields are shared by both methods, and its
 * init block fills the table before any decode runs.
 */
package io.weldaria.softpos.trustsdk.core.checks.callbacks

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject
import runtime.support.reflect.lookup.MemberResolver

/**
 * Declares no members of its own and serves only as the outer scope for the nested classes.
 */
class DeviceStatus {

    /**
     * Holds only the inner class of the same name, so the full type used in the casts below
     * repeats CreateKeyCallBack twice.
     */
    class CreateKeyCallBack {

        // Bound function reference to the receiver's ts_d1535c26(JSONObject); each call runs an opcode
        // program that is decoded at runtime and interpreted by a StackMachine.
        class CreateKeyCallBack(receiver: Any?) : FunctionReferenceImpl(
            1,
            receiver,
            MemberResolver.resolveClass(
                Color.green(0) + 1291,
                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                54 - TextUtils.indexOf("", "", 0, 0)
            ) as Class<*>?,
            "ts_d1535c26",
            "ts_d1535c26(Lorg/json/JSONObject;)Lio/weldaria/softpos/trustsdk/getDevModeOkF14347;",
            0
        ), Function1<Any?, Any?> {

            /**
             * Runs the first program on p1 and returns what the machine pops when execute yields
             * -6. That is the only return in the loop, so any other exit is an exception.
             */
            override fun invoke(p1: Any?): Any? {
                // Each call builds its own machine from this reference and the argument; only the
                // companion fields are shared between calls.
                val machine = StackMachine(this, p1)
                // The companion init fills dataTable before any instance exists, so the !! holds
                // here.
                val table = dataTable!!
                val programKey = table[17]
                val programOut = arrayOfNulls<Any>(1)
                // Offset 223 picks where reading starts in the table, the second argument sets the
                // length to 113 minus it, and the third sets the first character to 118 minus it.
                decodeString(223, programKey, (programKey.toInt() or 0x41).toByte().toShort(), programOut)
                var pc = 0
                val program = programOut[0] as String
                // Both methods decode the separator with identical arguments, so their programs
                // are split on the same text.
                val separatorKey = (-table[3]).toShort()
                val separatorOut = arrayOfNulls<Any>(1)
                decodeString(separatorKey.toInt(), (separatorKey + 1).toByte(), 74, separatorOut)
                val separator = separatorOut[0] as String

                // Split the program text into opcode tokens.
                val tokens: Array<*>
                // Resolves an owner class, a method name and a parameter type from decoded names.
                // It then calls that method on program with separator, and the result must be an
                // array holding one element per opcode token.
                try {
                    val ownerKey = (-table[3]).toShort()
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeString(ownerKey.toInt(), (ownerKey.toInt() and 0x1f1).toByte(), table[32].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val methodKey: Short = 126
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodKey.toInt(), (methodKey.toInt() and 0x1ed).toByte(), table[53].toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val parameterKey = (-table[3]).toShort()
                    val parameterOut = arrayOfNulls<Any>(1)
                    decodeString(parameterKey.toInt(), (parameterKey.toInt() and 0x1f1).toByte(), table[32].toShort(), parameterOut)
                    val parameterType = Class.forName(parameterOut[0] as String)
                    tokens = ownerClass.getMethod(methodName, parameterType).invoke(program, separator) as Array<*>
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException that Method.invoke throws so the
                    // target's own error surfaces; a failure with no cause, such as a failed class
                    // lookup, is rethrown unchanged.
                    throw e.cause ?: e
                }

                // Parse each token into an opcode.
                val opcodes = IntArray(tokens.size)
                var index = 0
                // On every pass, resolves a static parse method and an unboxing method by decoded
                // names and stores the resulting int. Nothing is cached between passes, so lookup
                // cost grows with the token count.
                while (index < tokens.size) {
                    val token = tokens[index]
                    val value: Int
                    try {
                        val numberKey: Short = 130
                        val numberSeed: Byte = 96
                        val loopTable = dataTable!!
                        val parserOut = arrayOfNulls<Any>(1)
                        decodeString(numberKey.toInt(), numberSeed, loopTable[32].toShort(), parserOut)
                        val parserClass = Class.forName(parserOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeString(146, 106, loopTable[44].toShort(), parseOut)
                        val parseName = parseOut[0] as String
                        val argumentKey = (-loopTable[3]).toShort()
                        val argumentOut = arrayOfNulls<Any>(1)
                        decodeString(argumentKey.toInt(), (argumentKey.toInt() and 0x1f1).toByte(), loopTable[32].toShort(), argumentOut)
                        val argumentType = Class.forName(argumentOut[0] as String)
                        // The parse method is static, so the receiver is null and the token is its
                        // only argument.
                        val boxed = parserClass.getMethod(parseName, argumentType).invoke(null, token)
                        val valueClassOut = arrayOfNulls<Any>(1)
                        // Uses the same arguments as the parserClass decode, so valueClass names
                        // the same class that parsed the token.
                        decodeString(numberKey.toInt(), numberSeed, loopTable[32].toShort(), valueClassOut)
                        val valueClass = Class.forName(valueClassOut[0] as String)
                        val unboxOut = arrayOfNulls<Any>(1)
                        decodeString(152, 105, loopTable[37].toShort(), unboxOut)
                        // The unboxed value must be an Int; otherwise the cast throws
                        // ClassCastException, which the catch rethrows as is because it has no
                        // cause.
                        value = valueClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Opcodes keep the token order, so index i of the program text becomes
                    // opcodes[i], and jump targets below refer to these positions.
                    opcodes[index] = value
                    index++
                    pc = 0
                }

                // Interpret the opcodes; negative results from the machine select the local action.
                dispatch@ while (true) {
                    // next defaults to the following opcode. Cases that assign pc and continue
                    // jump instead, while cases that set next change where the step after this one
                    // goes.
                    var next = pc + 1
                    // execute returns a code. The values -16 to -1 get local handling here, and
                    // any other value simply advances to next.
                    when (machine.execute(opcodes[pc])) {
                        -16 -> {
                            // Jump targets are fixed opcode indices, so editing the program text
                            // shifts what each of these cases lands on.
                            pc = 1
                            continue@dispatch
                        }
                        -15 -> {
                            pc = 32
                            continue@dispatch
                        }
                        -14 -> {
                            // Runs opcode 28 and, if it leaves intResult at 0, continues at index
                            // 31 instead of the next opcode.
                            machine.execute(28)
                            if (machine.intResult == 0) {
                                next = 31
                            }
                        }
                        -13 -> {
                            // With operand 1, runs opcodes 3 and 14 and keeps the resulting int in
                            // $savedPhase, which the -7 case here and the -10 case in
                            // invokeReceiver load back.
                            machine.operand = 1
                            machine.execute(3)
                            machine.execute(14)
                            `$savedPhase` = machine.intResult
                        }
                        -12 -> {
                            // Hands $lastCompareResult to opcode 10 as its operand. It holds 1
                            // from the companion init until a -8 case overwrites it.
                            machine.operand = `$lastCompareResult`
                            machine.execute(10)
                        }
                        -11 -> {
                            pc = 9
                            continue@dispatch
                        }
                        -10 -> {
                            pc = 21
                            continue@dispatch
                        }
                        -9 -> {
                            // If opcode 16 leaves 0, jumps to index 20; any other result lets the
                            // following opcode run.
                            machine.execute(16)
                            if (machine.intResult == 0) {
                                pc = 20
                                continue@dispatch
                            }
                        }
                        -8 -> {
                            // Same steps as the -13 case, but the result goes to
                            // $lastCompareResult, which the -12 case reads back later.
                            machine.operand = 1
                            machine.execute(3)
                            machine.execute(14)
                            `$lastCompareResult` = machine.intResult
                        }
                        -7 -> {
                            machine.operand = `$savedPhase`
                            machine.execute(10)
                        }
                        -6 -> {
                            // Opcode 9 leaves the program's result in popped, and that value
                            // becomes invoke's return value.
                            machine.execute(9)
                            return machine.popped
                        }
                        -5 -> {
                            pc = 22
                            continue@dispatch
                        }
                        -4 -> {
                            pc = 11
                            continue@dispatch
                        }
                        -3 -> {
                            // With operand 2, pops the callback first and its JSON argument
                            // second, runs invokeReceiver on them, and pushes the result through
                            // opcode 1. A null callback fails on !!, and a second value that is
                            // not a JSONObject fails the cast.
                            machine.operand = 2
                            machine.execute(3)
                            machine.execute(4)
                            val callback = machine.popped as DeviceStatus.CreateKeyCallBack.CreateKeyCallBack?
                            machine.execute(4)
                            machine.pushed = callback!!.invokeReceiver(machine.popped as JSONObject?)
                            machine.execute(1)
                        }
                        -2 -> {
                            // Pops one value and pushes it straight back through opcode 1.
                            machine.operand = 1
                            machine.execute(3)
                            machine.execute(4)
                            machine.pushed = machine.popped
                            machine.execute(1)
                        }
                        -1 -> {
                            pc = 5
                            continue@dispatch
                        }
                        else -> {
                        }
                    }
                    pc = next
                }
            }

            /**
             * Runs the second program with json bound into its machine. It takes the same decode,
             * split and parse steps as invoke, but reads its program from key table[127] and seed
             * table[44] and has its own branch codes from -17 to -1. Its only return is the -9
             * case.
             */
            fun invokeReceiver(json: JSONObject?): Any? {
                val machine = StackMachine(this, json)
                val table = dataTable!!
                val programKey = table[127].toShort()
                val programSeed = table[44]
                val programOut = arrayOfNulls<Any>(1)
                // Same argument roles as in invoke: the offset, a length of 113 minus the seed,
                // and a first character of 118 minus the seed with bit 0x49 set.
                decodeString(programKey.toInt(), programSeed, (programSeed.toInt() or 0x49).toByte().toShort(), programOut)
                val program = programOut[0] as String
                val separatorKey = (-table[3]).toShort()
                val separatorOut = arrayOfNulls<Any>(1)
                decodeString(separatorKey.toInt(), (separatorKey + 1).toByte(), 74, separatorOut)
                val separator = separatorOut[0] as String

                // Split the program text into opcode tokens.
                val tokens: Array<*>
                try {
                    val ownerKey = (-table[3]).toShort()
                    val ownerOut = arrayOfNulls<Any>(1)
                    decodeString(ownerKey.toInt(), (ownerKey.toInt() and 0x1f1).toByte(), table[32].toShort(), ownerOut)
                    val ownerClass = Class.forName(ownerOut[0] as String)
                    val methodKey: Short = 126
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodKey.toInt(), (methodKey.toInt() and 0x1ed).toByte(), table[53].toShort(), methodOut)
                    val methodName = methodOut[0] as String
                    val parameterKey = (-table[3]).toShort()
                    val parameterOut = arrayOfNulls<Any>(1)
                    decodeString(parameterKey.toInt(), (parameterKey.toInt() and 0x1f1).toByte(), table[32].toShort(), parameterOut)
                    val parameterType = Class.forName(parameterOut[0] as String)
                    // Splits the program with the same resolved method and separator as invoke.
                    tokens = ownerClass.getMethod(methodName, parameterType).invoke(program, separator) as Array<*>
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Parse each token into an opcode.
                val opcodes = IntArray(tokens.size)
                var index = 0
                while (index < tokens.size) {
                    val token = tokens[index]
                    val value: Int
                    try {
                        val numberKey: Short = 130
                        val numberSeed: Byte = 96
                        val loopTable = dataTable!!
                        val parserOut = arrayOfNulls<Any>(1)
                        decodeString(numberKey.toInt(), numberSeed, loopTable[32].toShort(), parserOut)
                        val parserClass = Class.forName(parserOut[0] as String)
                        val parseOut = arrayOfNulls<Any>(1)
                        decodeString(146, 106, loopTable[44].toShort(), parseOut)
                        val parseName = parseOut[0] as String
                        val argumentKey = (-loopTable[3]).toShort()
                        val argumentOut = arrayOfNulls<Any>(1)
                        decodeString(argumentKey.toInt(), (argumentKey.toInt() and 0x1f1).toByte(), loopTable[32].toShort(), argumentOut)
                        val argumentType = Class.forName(argumentOut[0] as String)
                        val boxed = parserClass.getMethod(parseName, argumentType).invoke(null, token)
                        val valueClassOut = arrayOfNulls<Any>(1)
                        decodeString(numberKey.toInt(), numberSeed, loopTable[32].toShort(), valueClassOut)
                        val valueClass = Class.forName(valueClassOut[0] as String)
                        val unboxOut = arrayOfNulls<Any>(1)
                        decodeString(152, 105, loopTable[37].toShort(), unboxOut)
                        value = valueClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    opcodes[index] = value
                    // Here pc is declared once after parsing, and the dispatch loop always starts
                    // at opcode 0.
                    index++
                }

                // Interpret the opcodes; negative results from the machine select the local action.
                var pc = 0
                dispatch@ while (true) {
                    var next = pc + 1
                    when (machine.execute(opcodes[pc])) {
                        -17 -> {
                            pc = 1
                            continue@dispatch
                        }
                        -16 -> next = 35
                        -15 -> {
                            // The -15 and -12 cases both test opcode 16. A zero result sets next
                            // to 34 or 23, and anything else lets the following opcode run.
                            machine.execute(16)
                            if (machine.intResult == 0) {
                                next = 34
                            }
                        }
                        -14 -> next = 13
                        -13 -> next = 24
                        -12 -> {
                            machine.execute(16)
                            if (machine.intResult == 0) {
                                next = 23
                            }
                        }
                        -11 -> {
                            // Writes $lastCompareResult the same way as invoke's -8 case, so
                            // either program can change what the other reads.
                            machine.operand = 1
                            machine.execute(3)
                            machine.execute(14)
                            `$lastCompareResult` = machine.intResult
                        }
                        -10 -> {
                            machine.operand = `$savedPhase`
                            machine.execute(10)
                        }
                        -9 -> {
                            // Opcode 9 leaves the result in popped, which becomes this method's
                            // return value.
                            machine.execute(9)
                            return machine.popped
                        }
                        -8 -> {
                            pc = 25
                            continue@dispatch
                        }
                        -7 -> {
                            pc = 15
                            continue@dispatch
                        }
                        -6 -> {
                            // Calls the bound receiver's ts_d1535c26(JSONObject) through the cached reflective method.
                            machine.operand = 2
                            machine.execute(3)
                            machine.execute(4)
                            val target = machine.popped
                            machine.execute(4)
                            val argument = machine.popped as JSONObject?
                            val result: Any?
                            try {
                                // Tries cachedMember with a fixed id first. Only when it returns
                                // null is resolveMethod called for ts_d1535c26 with a single
                                // JSONObject parameter.
                                var method = MemberResolver.cachedMember(1573481560)
                                if (method == null) {
                                    // The class id and key both come from
                                    // KeyEvent.getModifierMetaStateMask narrowed to a byte, so
                                    // they follow that platform value.
                                    val classId = KeyEvent.getModifierMetaStateMask().toByte() + 1292
                                    val classKey = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                    // The thread time's sign maps to -1, 0 or 1 and is then added
                                    // to 53, so any positive time gives 54.
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    method = MemberResolver.resolveMethod(
                                        classId,
                                        classKey,
                                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 53,
                                        2067852112,
                                        false,
                                        "ts_d1535c26",
                                        arrayOf<Class<*>>(JSONObject::class.java)
                                    )
                                }
                                // target is the first popped value and argument the second. A
                                // resolved member that is not a Method fails the cast inside the
                                // try and is rethrown.
                                result = (method as Method).invoke(target, argument)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            machine.pushed = result
                            machine.execute(1)
                        }
                        -5 -> {
                            machine.operand = 1
                            machine.execute(3)
                            machine.execute(4)
                            machine.pushed = machine.popped
                            machine.execute(1)
                        }
                        -4 -> {
                            machine.operand = 1
                            machine.execute(3)
                            machine.execute(4)
                            // Replaces the popped reference with its bound receiver, the object
                            // passed to the constructor, and pushes it through opcode 1.
                            machine.pushed = (machine.popped as DeviceStatus.CreateKeyCallBack.CreateKeyCallBack).receiver
                            machine.execute(1)
                        }
                        -3 -> {
                            // Calls a static two-argument method with the two popped values.
                            machine.operand = 2
                            // The first popped value becomes arguments[0] and the second
                            // arguments[1]. The call is static and its return value is dropped, so
                            // this case pushes nothing.
                            machine.execute(3)
                            machine.execute(4)
                            val first = machine.popped
                            machine.execute(4)
                            val second = machine.popped
                            try {
                                val arguments = arrayOfNulls<Any>(2)
                                arguments[1] = second
                                arguments[0] = first
                                val loopTable = dataTable!!
                                val ownerOut = arrayOfNulls<Any>(1)
                                decodeString(159, 83, loopTable[28].toShort(), ownerOut)
                                val ownerClass = Class.forName(ownerOut[0] as String)
                                val nameOut = arrayOfNulls<Any>(1)
                                // The third argument masks $securityPhase with 0x5f, so the
                                // decoded name depends on the value that initDataTable leaves
                                // there.
                                decodeString(188, 92, (`$securityPhase` and 0x5f).toByte().toShort(), nameOut)
                                val methodName = nameOut[0] as String
                                val firstTypeOut = arrayOfNulls<Any>(1)
                                // The first parameter type is decoded from offset 208, while the
                                // second reuses the arguments that name the split method's
                                // parameter type.
                                decodeString(208, 97, loopTable[32].toShort(), firstTypeOut)
                                val firstType = Class.forName(firstTypeOut[0] as String)
                                val secondTypeKey = (-loopTable[3]).toShort()
                                val secondTypeOut = arrayOfNulls<Any>(1)
                                decodeString(secondTypeKey.toInt(), (secondTypeKey.toInt() and 0x1f1).toByte(), loopTable[32].toShort(), secondTypeOut)
                                val secondType = Class.forName(secondTypeOut[0] as String)
                                ownerClass.getMethod(methodName, firstType, secondType).invoke(null, *arguments)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        -2 -> {
                            machine.pushed = ""
                            machine.execute(1)
                        }
                        -1 -> {
                            pc = 10
                            continue@dispatch
                        }
                        else -> {
                        }
                    }
                    pc = next
                }
            }

            /**
             * Static state shared by every instance and both methods: the table that every decode
             * reads, plus three ints that the programs save and reload across branches and nested
             * calls.
             */
            companion object {
                private var dataTable: ByteArray? = null
                /**
                 * Feeds the name decode in invokeReceiver's -3 case and holds 51 once init has
                 * finished.
                 */
                private var `$securityPhase`: Int = 0

                private var `$savedPhase`: Int = 0

                private var `$lastCompareResult`: Int = 0

                // Rebuilds a string from the running sum of table deltas starting at offset + 5.
                private fun decodeString(offset: Int, strLen: Byte, xorLen: Short, out: Array<Any?>) {
                    // index starts at offset + 4 and is incremented before each read, so the first
                    // delta used is table[offset + 5].
                    var index: Int = offset + 4
                    val table: ByteArray? = dataTable
                    // The first character is 118 - xorLen, and each later one is the previous
                    // value plus the next delta minus 1. For example, a start of 65 with deltas 2
                    // and 1 gives 65, 66, 66.
                    var pos: Int = 118 - xorLen
                    // The result has 113 - strLen characters and its last index is 112 - strLen.
                    // With strLen 112, only the first character is written and no delta is read.
                    val bytes = ByteArray(113 - strLen)
                    val endIndex = 112 - strLen
                    var writeIndex: Int
                    if (table == null) {
                        pos = pos + endIndex - 1
                        writeIndex = 0
                    } else {
                        writeIndex = 0
                    }
                    while (true) {
                        index++
                        bytes[writeIndex] = pos.toByte()
                        val nextIndex = writeIndex + 1
                        if (writeIndex == endIndex) {
                            // ISO-8859-1 maps each byte to exactly one char, and pos is narrowed
                            // through toByte, so values wrap modulo 256.
                            out[0] = String(bytes, Charsets.ISO_8859_1)
                            return
                        }
                        pos = pos + table!![index] - 1
                        writeIndex = nextIndex
                    }
                }

                /**
                 * Runs once when the class loads. It fills the table and sets $securityPhase
                 * before the other two ints get their start values of 0 and 1.
                 */
                init {
                    `$securityPhase` = 0
                    initDataTable()
                    `$savedPhase` = 0
                    `$lastCompareResult` = 1
                }

                private fun initDataTable() {
                    // Entries read by fixed index elsewhere (3, 17, 28, 32, 37, 44, 53, 127) must
                    // stay in place, and the deltas following each decode offset must keep their
                    // order and count.
                    dataTable = byteArrayOf(99, 71, -46, -111, 5, -4, 7, -5, 2, 6, -5, 2, 7, -6, 10, -8, 2, 8, -7, 2, 9, -8, 7, -5,
                        2, 10, -9, 2, 11, -10, 11, -9, 12, -10, 2, 12, -11, 13, -11, 2, 13, -12, 2, 5, 0, -3, 6, 1, -4, 6, 2,
                        -5, 6, 3, -6, 2, 5, 1, -4, 6, 5, -8, 2, 5, 2, -5, 2, 5, 3, -6, 2, 5, 4, -7, 2, 5, 4, -7, 2, 5, 0, -3, 6,
                        7, -10, 6, 8, -11, 6, 9, -12, 6, 3, -6, 2, 5, 1, -4, 6, 5, -8, 2, 5, 5, -8, 2, 5, 6, -9, 2, 5, 7, -10,
                        2, 5, 7, -8, 22, -20, -50, 63, -10, 14, -6, -56, 38, 34, -1, -8, 6, -6, -2, -3, -2, 12, -8, 22, -20,
                        -50, 63, -10, 14, -6, -56, 28, 38, 7, -14, 3, -1, 14, -20, 12, 10, -15, -21, 24, 6, 7, -29, 12, 12, 10,
                        -15, 5, 6, -7, -2, 6, -63, 61, 13, -8, -62, 60, 6, 7, -14, 14, -3, -12, 12, -61, 28, 38, 7, -1, -8, 6,
                        6, -9, -5, 17, 6, -2, -1, 9, -28, 34, 6, -37, 40, -8, 1, -27, 18, 18, -16, 13, -7, 16, -14, 14, -8, 22,
                        -20, -50, 63, -10, 14, -6, -56, 34, 20, 9, -4, -1, 18, 5, -4, 7, -1, -3, 2, 6, -5, 2, 7, -6, 2, 8, -7,
                        7, 0, -4, 6, 3, -6, 7, 1, -5, 2, 9, -8, 13, -11, 2, 10, -9, 2, 11, -10, 7, 2, -6, 6, 8, -11, 7, 3, -7,
                        2, 12, -11, 11, -9, 6, 3, -6, 2, 13, -12, 2, 5, 0, -3, 2, 5, 1, -4, 2, 5, 1, -4, 2, 5, 2, -5, 7, 4, -8,
                        7, 5, -9, 7, 6, -10, 7, 3, -7, 2, 5, 3, -6, 6, 5, -8, 2, 5, 4, -7, 2, 5, 5, -8, 2, 5, 6, -9, 2, 5, 6)
                    // Set after the table is filled; this is the value invokeReceiver's -3 case
                    // masks when it decodes its method name.
                    `$securityPhase` = 51
                }
            }
        }
    }
}
