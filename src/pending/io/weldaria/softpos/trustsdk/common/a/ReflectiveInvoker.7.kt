/*
 * Handles a failure event by building an integer program at run time and interpreting it on an
 * OpcodeMachine created for the event and duration. Class names, method names and strings come
 * from decode, fed by the shared baseKey and codeTable, and are resolved through reflection. One
 * reflective call yields an array of pieces, and each piece becomes one Int opcode. A dispatch
 * loop runs each opcode on the engine and maps the returned code to a jump, a conditional branch,
 * a value passed in through engine.input, or a further reflective call whose arguments are read
 * back from engine.resultObject. Only return code -16 ends execute normally; every other exit
 * throws through rethrow.
 */
package io.weldaria.softpos.trustsdk.common.a

import org.json.JSONObject

// Failure callback that builds an opcode program through reflection and runs it on an OpcodeMachine.
internal class ReflectiveInvoker : FailureCallbacks.onFailure {

    private val stringSupplier: Function0<String>

    /**
     * Shared by every instance and every call: the decode inputs come from baseKey and codeTable,
     * and the two cached values persist from one run of execute to the next.
     */
    private companion object {
        private var baseKey: Int = 0
        // Read at fixed indexes up to 4718, so it must hold at least 4719 bytes; if it was never
        // assigned, the first read throws and the outer catch rethrows that exception.
        private lateinit var codeTable: ByteArray
        // Written from engine.condition by return code -23 and read back as a frame size by code
        // -17.
        private var cachedStatus: Int = 0
        // Written by code -18 and read back as a frame size by code -22, so which of these codes
        // the program reaches first decides the frame sizes used later.
        private var cachedResult: Int = 0
    }

    /**
     * Runs in three phases that share the arr1 slot: decode the receiver and argument strings,
     * build the opcode program from a reflective result, then interpret that program.
     */
    override fun execute(event: String, duration: String) {
        try {
            // The dispatch loop talks to the engine only through frameSize, input, execute,
            // condition and resultObject.
            val engine = OpcodeMachine(this, event, duration)
            val key = baseKey
            val table = codeTable
            // Single output slot for decode: each call overwrites arr1[0], so every result is cast
            // and stored before the next decode.
            val arr1 = arrayOfNulls<Any>(1)
            decode(
                (key or 0xe1b).toShort(),
                (key or 0xba).toShort(),
                table[5].toShort(),
                arr1
            )

            val runId = arr1[0] as String
            val sharedKey: Short = 4897
            // The third decode input is paramKey narrowed back to a byte; it started as a byte, so
            // this gives the same value as paramKey.
            val paramKey = table[36].toShort()
            decode(
                sharedKey,
                paramKey,
                paramKey.toByte().toShort(),
                arr1
            )

            val param = arr1[0] as String
            // It is only assigned right before a return@failure, and the loop below leaves
            // otherwise only by a direct return, so the throw after the block always finds it set.
            lateinit var error: Throwable
            // Any failure of a reflective call ends the program; the failure is unwrapped and rethrown below.
            run failure@{
                val pieces = try {
                    decode(sharedKey, table[982].toShort(), table[3834].toShort(), arr1)
                    val owner = Class.forName(arr1[0] as String)
                    val ownerKey = key.toShort()
                    decode(4882.toShort(), ownerKey, (ownerKey.toInt() or 0x43).toByte().toShort(), arr1)
                    val methodName = arr1[0] as String
                    // These are the same three inputs as the owner decode, so parameterType
                    // resolves to the same class as owner.
                    decode(sharedKey, table[982].toShort(), table[3834].toShort(), arr1)
                    val parameterType = Class.forName(arr1[0] as String)
                    // Calls the resolved method on runId with param; a null or non-array result
                    // fails the cast and ends the program the same way a failed call does.
                    owner.getMethod(methodName, parameterType).invoke(runId, param) as Array<*>
                } catch (e: Throwable) {
                    error = e
                    return@failure
                }

                // Each piece is turned into one opcode of the program.
                val program = IntArray(pieces.size)
                // An empty pieces array gives an empty program; the first read at offset 0 then
                // throws, and the outer catch rethrows that exception.
                for (i in pieces.indices) {
                    val piece = pieces[i]
                    program[i] = try {
                        val loopKey = baseKey
                        val loopTable = codeTable
                        // Keys are read again from the companion for each piece, so every
                        // conversion uses the current baseKey and codeTable.
                        decode((loopKey or 0x130a).toShort(), (-loopTable[47]).toShort(), loopTable[3834].toShort(), arr1)
                        val factoryOwner = Class.forName(arr1[0] as String)
                        decode((loopKey or 0x12fa).toShort(), loopTable[20].toShort(), loopTable[4718].toShort(), arr1)
                        val factoryName = arr1[0] as String
                        decode(sharedKey, loopTable[982].toShort(), loopTable[3834].toShort(), arr1)
                        // The decoded static method is called with a null receiver and the piece
                        // as its only argument.
                        val boxed = factoryOwner.getMethod(factoryName, Class.forName(arr1[0] as String)).invoke(null, piece)
                        // These are the same inputs as the factoryOwner decode, so valueOwner is
                        // the same class.
                        decode((loopKey or 0x130a).toShort(), (-loopTable[47]).toShort(), loopTable[3834].toShort(), arr1)
                        val valueOwner = Class.forName(arr1[0] as String)
                        decode(4856.toShort(), loopTable[25].toShort(), loopTable[2].toShort(), arr1)
                        // A no-argument method unwraps the boxed value; a result that is not an
                        // Int fails the cast and ends the program through the catch.
                        valueOwner.getMethod(arr1[0] as String).invoke(boxed) as Int
                    } catch (e: Throwable) {
                        error = e
                        return@failure
                    }
                }

                // Program counter into program, starting at the first opcode.
                var offset = 0
                while (true) {
                    // The default successor is the next opcode; branch cases overwrite it, while
                    // jump cases set offset directly and continue, which skips the assignment at
                    // the bottom.
                    var keyStream = offset + 1
                    // Codes -26 to -1 have cases; any other code falls through to the next opcode.
                    // For example, -24 at offset 10 runs opcode 13 and continues at 57 if
                    // condition is 0, otherwise at 11.
                    when (engine.execute(program[offset])) {
                        -26 -> {
                            // Unconditional jump: continue skips the default successor.
                            offset = 36
                            continue
                        }
                        -25 -> keyStream = 58
                        -24 -> {
                            // Opcode 13 sets engine.condition, and a zero branches to 57.
                            engine.execute(13)
                            if (engine.condition == 0) {
                                keyStream = 57
                            }
                        }
                        -23 -> {
                            // Reads one value through opcodes 3 and 12 and keeps the resulting
                            // condition for code -17.
                            engine.frameSize = 1
                            engine.execute(3)
                            engine.execute(12)
                            cachedStatus = engine.condition
                        }
                        -22 -> {
                            // The frame size is the value cached by code -18; opcode 8 then runs
                            // with it.
                            engine.frameSize = cachedResult
                            engine.execute(8)
                        }
                        -21 -> {
                            offset = 1
                            continue
                        }
                        -20 -> {
                            offset = 47
                            continue
                        }
                        -19 -> {
                            // Same branch shape as -24, using opcode 18 and target 46.
                            engine.execute(18)
                            if (engine.condition == 0) {
                                keyStream = 46
                            }
                        }
                        -18 -> {
                            engine.frameSize = 1
                            engine.execute(3)
                            engine.execute(12)
                            cachedResult = engine.condition
                        }
                        -17 -> {
                            engine.frameSize = cachedStatus
                            engine.execute(8)
                        }
                        -16 -> return
                        -15 -> keyStream = 38
                        -14 -> keyStream = 48
                        -13 -> {
                            // Reads one value through opcodes 3 and 4 and calls a decoded
                            // no-argument method on it; the return value is discarded.
                            engine.frameSize = 1
                            engine.execute(3)
                            engine.execute(4)
                            val target = engine.resultObject
                            val classKey: Short = 3632
                            try {
                                val caseTable = codeTable
                                decode(classKey, caseTable[221].toShort(), caseTable[3834].toShort(), arr1)
                                val owner = Class.forName(arr1[0] as String)
                                // Negating a byte can leave the byte range: a stored -128 becomes
                                // 128, and toByte wraps it back to -128.
                                decode(3619.toShort(), baseKey.toShort(), (-caseTable[934]).toByte().toShort(), arr1)
                                owner.getMethod(arr1[0] as String).invoke(target)
                            } catch (e: Throwable) {
                                error = e
                                return@failure
                            }
                        }
                        -12 -> {
                            // Reads a ReflectiveInvoker and passes its doubleValue to the engine
                            // through input and opcode 1.
                            engine.frameSize = 1
                            engine.execute(3)
                            engine.execute(4)
                            engine.input = (engine.resultObject as ReflectiveInvoker).doubleValue
                            engine.execute(1)
                        }
                        -11 -> {
                            // Two values are read in order: the first is the receiver, and the
                            // second goes to handleFailure and may be null.
                            engine.frameSize = 2
                            engine.execute(3)
                            engine.execute(4)
                            val caughtException = engine.resultObject as ReflectiveInvoker
                            engine.execute(4)
                            caughtException.handleFailure(engine.resultObject as JSONObject?)
                        }
                        -10 -> {
                            // Reads two values and passes both to a static two-argument method;
                            // nothing is passed back to the engine.
                            engine.frameSize = 2
                            engine.execute(3)
                            engine.execute(4)
                            val caughtException2 = engine.resultObject
                            engine.execute(4)
                            val key2 = engine.resultObject
                            try {
                                val caseTable = codeTable
                                decode(4849.toShort(), caseTable[4025].toShort(), caseTable[3825].toShort(), arr1)
                                val owner = Class.forName(arr1[0] as String)
                                decode(4105.toShort(), caseTable[173].toShort(), (-caseTable[934]).toByte().toShort(), arr1)
                                val methodName = arr1[0] as String
                                decode(4800.toShort(), caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val firstType = Class.forName(arr1[0] as String)
                                decode(sharedKey, caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val secondType = Class.forName(arr1[0] as String)
                                // Code -3 resolves the same owner and parameter types and differs
                                // only in the decoded method name.
                                owner.getMethod(methodName, firstType, secondType).invoke(null, caughtException2, key2)
                            } catch (e: Throwable) {
                                error = e
                                return@failure
                            }
                        }
                        -9 -> {
                            // Reads a receiver and an argument, calls a decoded one-argument
                            // method on the receiver, and passes the result to the engine through
                            // opcode 1.
                            engine.frameSize = 2
                            engine.execute(3)
                            engine.execute(4)
                            val caughtException3 = engine.resultObject
                            engine.execute(4)
                            val key3 = engine.resultObject
                            val result = try {
                                val caseTable = codeTable
                                decode(sharedKey, caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val owner = Class.forName(arr1[0] as String)
                                decode(4115.toShort(), caseTable[921].toShort(), caseTable[2661].toShort(), arr1)
                                val methodName = arr1[0] as String
                                val typeKey = (baseKey or 0x1021).toShort()
                                decode(typeKey, caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val parameterType = Class.forName(arr1[0] as String)
                                owner.getMethod(methodName, parameterType).invoke(caughtException3, key3)
                            } catch (e: Throwable) {
                                error = e
                                return@failure
                            }
                            engine.input = result
                            engine.execute(1)
                        }
                        -8 -> {
                            // Reads a static field of a decoded class and passes its value to the
                            // engine; no inner try surrounds this, so a failure here goes straight
                            // to the outer catch without its cause being unwrapped.
                            val caseKey = baseKey
                            val caseTable = codeTable
                            decode((caseKey or 0x1021).toShort(), caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                            val owner = Class.forName(arr1[0] as String)
                            decode((caseKey or 0x1012).toShort(), caseTable[13].toShort(), (-caseTable[3987]).toByte().toShort(), arr1)
                            engine.input = owner.getField(arr1[0] as String).get(null)
                            engine.execute(1)
                        }
                        -7 -> {
                            // Passes a fixed string to the engine; codes -5 and -2 do the same
                            // with other strings.
                            engine.input = "level"
                            engine.execute(1)
                        }
                        -6 -> {
                            // Three values are read: the receiver and two arguments for a decoded
                            // method whose result is passed to the engine.
                            engine.frameSize = 3
                            engine.execute(3)
                            engine.execute(4)
                            val caughtException4 = engine.resultObject
                            engine.execute(4)
                            val key4 = engine.resultObject
                            engine.execute(4)
                            val result2 = engine.resultObject
                            val result3 = try {
                                val caseTable = codeTable
                                // Adding 1 before toByte wraps at the byte boundary: a stored 127
                                // gives 128, which narrows to -128.
                                decode(4153.toShort(), caseTable[169].toShort(), (caseTable[2527] + 1).toByte().toShort(), arr1)
                                val owner = Class.forName(arr1[0] as String)
                                val nameKey = (baseKey or 0x1023).toShort()
                                decode(nameKey, caseTable[7].toShort(), (-caseTable[2544]).toByte().toShort(), arr1)
                                val methodName = arr1[0] as String
                                decode(sharedKey, caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val firstType = Class.forName(arr1[0] as String)
                                decode(4800.toShort(), caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val secondType = Class.forName(arr1[0] as String)
                                owner.getMethod(methodName, firstType, secondType).invoke(caughtException4, key4, result2)
                            } catch (e: Throwable) {
                                error = e
                                return@failure
                            }
                            engine.input = result3
                            engine.execute(1)
                        }
                        -5 -> {
                            engine.input = "message"
                            engine.execute(1)
                        }
                        -4 -> {
                            engine.frameSize = 1
                            engine.execute(3)
                            engine.execute(4)
                            // Passes the result of resolveValue on the ReflectiveInvoker that was
                            // read.
                            engine.input = (engine.resultObject as ReflectiveInvoker).resolveValue()
                            engine.execute(1)
                        }
                        -3 -> {
                            engine.frameSize = 2
                            engine.execute(3)
                            engine.execute(4)
                            val caughtException5 = engine.resultObject
                            engine.execute(4)
                            val key5 = engine.resultObject
                            try {
                                val caseTable = codeTable
                                decode(4849.toShort(), caseTable[4025].toShort(), caseTable[3825].toShort(), arr1)
                                val owner = Class.forName(arr1[0] as String)
                                val nameKey = (baseKey or 0x12d0).toShort()
                                decode(nameKey, caseTable[943].toShort(), (-caseTable[934]).toByte().toShort(), arr1)
                                val methodName = arr1[0] as String
                                decode(4800.toShort(), caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val firstType = Class.forName(arr1[0] as String)
                                decode(sharedKey, caseTable[982].toShort(), caseTable[3834].toShort(), arr1)
                                val secondType = Class.forName(arr1[0] as String)
                                owner.getMethod(methodName, firstType, secondType).invoke(null, caughtException5, key5)
                            } catch (e: Throwable) {
                                error = e
                                return@failure
                            }
                        }
                        -2 -> {
                            engine.input = ""
                            engine.execute(1)
                        }
                        -1 -> {
                            // Jumps to 33; code -21 jumps back to 1, so the program can loop over
                            // earlier opcodes.
                            offset = 33
                            continue
                        }
                    }
                    // Reached only by cases that did not continue.
                    offset = keyStream
                }
            }
            // Method.invoke wraps exceptions thrown by the called method, so the cause is thrown
            // when it is present; an exception without a cause is thrown itself.
            throw error.cause ?: error
        } catch (undeclared: Throwable) {
            // Every throwable, including the one thrown just above, is passed to rethrow, and its
            // result is thrown.
            throw rethrow<RuntimeException>(undeclared)
        }
    }
}
