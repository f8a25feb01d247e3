package io.weldaria.softpos.kernelsdk.utils

import android.text.TextUtils
import android.widget.ExpandableListView

class DeviceInfoHelpers {

    // Builds an opcode list through reflection and runs it on an InternalReadercardListener1
    // interpreter until an opcode returns the interpreter's int result or throws.
    private fun runProgram(): Int {
        // The interpreter is built with this helper as its argument and is used for the whole run.
        val listener = InternalReadercardListener1(this)
        // byteTable must be filled before runProgram, or !! throws NullPointerException. Every
        // decryptBytes call below indexes into it.
        val table = byteTable!!
        val receiverTag = table[113]
        val receiverOut = arrayOfNulls<Any>(1)
        // The key is the tag OR 0x1f0. For example, tag 0x05 gives 0x1F5 (501). A negative byte
        // sign-extends first, so the result stays negative.
        decryptBytes(9008, receiverTag, (receiverTag.toInt() or 0x1f0).toShort(), receiverOut)
        val receiver = receiverOut[0] as String
        val baseKey: Short = 5799
        val argumentTag = table[186]
        val argumentOut = arrayOfNulls<Any>(1)
        decryptBytes(baseKey, argumentTag, argumentTag.toShort(), argumentOut)
        val argument = argumentOut[0] as String
        val src = try {
            val args = arrayOf<Any?>(argument)
            // The class and the single parameter type come from identical decryptBytes arguments,
            // so the method takes an argument of its own declaring type.
            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, table[5862], table[53].toShort(), it) }[0] as String)
            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(5814, table[8682], table[5].toShort(), it) }[0] as String
            val paramTypes = arrayOf<Class<*>>(
                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, table[5862], table[53].toShort(), it) }[0] as String)
            )
            // invoke needs receiver to be an instance of targetClass. Exceptions thrown by the
            // target method arrive wrapped, and the catch rethrows the wrapped cause so callers
            // see the original.
            targetClass.getMethod(methodName, *paramTypes).invoke(receiver, *args) as Array<Any?>
        } catch (e: Throwable) {
            // Exceptions with no cause, such as a failed lookup, are rethrown unchanged.
            throw e.cause ?: e
        }
        // Each element goes through a static conversion, then a no-arg method that must return
        // Int. The program length equals src.size, and ip values index into it.
        val bytes = IntArray(src.size) {
            val element = src[it]
            val elementKey: Short = 5818
            val data = byteTable!!
            val converted = try {
                val args = arrayOf<Any?>(element)
                val targetClass = Class.forName(arrayOfNulls<Any>(1).also { out -> decryptBytes(elementKey, data[5862], data[27].toShort(), out) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { out -> decryptBytes(5834, data[6621], data[74].toShort(), out) }[0] as String
                val paramTypes = arrayOf<Class<*>>(
                    Class.forName(arrayOfNulls<Any>(1).also { out -> decryptBytes(baseKey, data[5862], data[53].toShort(), out) }[0] as String)
                )
                // Static call: the receiver is null and the element is the only argument.
                targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                val targetClass = Class.forName(arrayOfNulls<Any>(1).also { out -> decryptBytes(elementKey, data[5862], data[27].toShort(), out) }[0] as String)
                val methodName = arrayOfNulls<Any>(1).also { out -> decryptBytes(5840, (-data[5857]).toByte(), data[6].toShort(), out) }[0] as String
                targetClass.getMethod(methodName).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Execution always starts at ip 0.
        var ip = 0
        while (true) {
            // next is taken before executing, so the catch block sees the faulting ip + 1. For
            // example, a fault at ip 29 gives next 30 and falls in the 30..37 range.
            val next = ip + 1
            try {
                // execute returns an opcode. Negative codes are dispatched below, and any other
                // value just advances to next.
                when (listener.execute(bytes[ip])) {
                    -52 -> {
                        ip = 128
                        continue
                    }

                    -51 -> {
                        listener.execute(131)
                        // Two-way branch on the int left by execute(131): 39 resumes at 75,
                        // anything else at 118.
                        ip = if (listener.intResult != 39) 118 else 75
                        continue
                    }

                    -50 -> {
                        ip = 123
                        continue
                    }

                    -49 -> {
                        listener.execute(131)
                        // Two-way branch: 48 resumes at 99, anything else at 42.
                        ip = if (listener.intResult != 48) 42 else 99
                        continue
                    }

                    -48 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        // argCount is reused to hand an int to execute(8); here it carries the
                        // popped object's hashCode.
                        listener.argCount = listener.objectResult!!.hashCode()
                        listener.execute(8)
                    }

                    -47 -> {
                        ip = 129
                        continue
                    }

                    -46 -> {
                        ip = 131
                        continue
                    }

                    -45 -> {
                        listener.execute(69)
                        // Conditional jump: zero goes to 116, non-zero falls through to the next
                        // ip. -42, -34, -39 and -18 follow the same pattern with their own
                        // targets.
                        if (listener.intResult == 0) {
                            ip = 116
                            continue
                        }
                    }

                    -44 -> {
                        ip = 37
                        continue
                    }

                    -43 -> {
                        ip = 107
                        continue
                    }

                    -42 -> {
                        listener.execute(69)
                        if (listener.intResult == 0) {
                            ip = 106
                            continue
                        }
                    }

                    -41 -> {
                        ip = 59
                        continue
                    }

                    -40 -> {
                        ip = 98
                        continue
                    }

                    -39 -> {
                        listener.execute(223)
                        if (listener.intResult == 0) {
                            ip = 97
                            continue
                        }
                    }

                    -38 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        // Stored in a companion field, so the value outlives this run and is
                        // shared by every instance. -32 reads it back.
                        cachedStatus = listener.intResult
                    }

                    -37 -> {
                        listener.argCount = cachedValue
                        listener.execute(8)
                    }

                    -36 -> {
                        ip = 71
                        continue
                    }

                    -35 -> {
                        ip = 88
                        continue
                    }

                    -34 -> {
                        listener.execute(69)
                        if (listener.intResult == 0) {
                            ip = 87
                            continue
                        }
                    }

                    -33 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(7)
                        // Also a companion field shared across runs. -37 reads it back.
                        cachedValue = listener.intResult
                    }

                    -32 -> {
                        listener.argCount = cachedStatus
                        listener.execute(8)
                    }

                    -31 -> {
                        listener.execute(374)
                        // This is the only normal exit: the int left by execute(374) becomes the
                        // return value.
                        return listener.intResult
                    }

                    -30 -> {
                        ip = 1
                        continue
                    }

                    -29 -> {
                        ip = 108
                        continue
                    }

                    -28 -> {
                        ip = 65
                        continue
                    }

                    -27 -> {
                        ip = 77
                        continue
                    }

                    -26 -> {
                        listener.execute(118)
                        // The thrown object goes to the catch block below like any other fault. A
                        // non-Throwable fails the cast with ClassCastException, which is handled
                        // the same way.
                        throw listener.objectResult as Throwable
                    }

                    -25 -> {
                        ip = 89
                        continue
                    }

                    -24 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(4)
                        val b = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(a, b)
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6957, data[5858], data[5893].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6977, data[6299], data[30].toShort(), it) }[0] as String
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6988, data[5862], data[27].toShort(), it) }[0] as String),
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(7004, data[5862], data[5898].toShort(), it) }[0] as String)
                            )
                            // Static call; its return value is discarded and nothing is pushed.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    -23 -> {
                        ip = 45
                        continue
                    }

                    -22 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val value = try {
                            val args = arrayOf<Any?>(a)
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(5818, data[5862], data[27].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(9505, data[6149], data[6].toShort(), it) }[0] as String
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            )
                            // The static call must return an Int. A null or another type fails the
                            // cast inside this try and is rethrown as is.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.argCount = value
                        listener.execute(8)
                    }

                    -21 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(4)
                        val b = listener.objectResult
                        try {
                            val args = arrayOf<Any?>(a, b)
                            // The same scheme with 0x1686; shortSeed 0 gives 5766.
                            val classKey = (shortSeed or 0x1686).toShort()
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(classKey, data[5858], data[6027].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6931, data[6299], data[5844].toShort(), it) }[0] as String
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(5896, data[5862], data[53].toShort(), it) }[0] as String),
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            )
                            // Static call with two object operands popped in order; the result is
                            // discarded.
                            targetClass.getMethod(methodName, *paramTypes).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    -20 -> {
                        ip = 124
                        continue
                    }

                    -19 -> {
                        ip = 126
                        continue
                    }

                    -18 -> {
                        listener.execute(26)
                        if (listener.intResult == 0) {
                            ip = 36
                            continue
                        }
                    }

                    -17 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val classKey: Short = 6868
                        val result = try {
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(classKey, data[5862], data[5988].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6902, (-data[5989]).toByte(), data[6].toShort(), it) }[0] as String
                            targetClass.getMethod(methodName).invoke(a)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -16 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -15 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -14 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(7)
                        val b = listener.intResult
                        val result = try {
                            val args = arrayOf<Any?>(a, b)
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6868, data[5862], data[5988].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6889, data[5862], data[19].toShort(), it) }[0] as String),
                                Int::class.java
                            )
                            // Looks up a constructor taking (resolved class, int); the int is
                            // boxed when passed through args.
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -13 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -12 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        listener.execute(4)
                        val b = listener.objectResult
                        val result = try {
                            val args = arrayOf<Any?>(a, b)
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6803, data[5862], data[5805].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6827, data[5862], data[5898].toShort(), it) }[0] as String),
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6845, data[5862], data[5961].toShort(), it) }[0] as String)
                            )
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -11 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectInput = listener.objectResult
                        listener.execute(2)
                    }

                    -10 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val result = try {
                            val args = arrayOf<Any?>(a)
                            // The key is shortSeed OR 0x1a2c, so it changes with shortSeed. For
                            // example, shortSeed 0 gives 0x1a2c (6700).
                            val classKey = (shortSeed or 0x1a2c).toShort()
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(classKey, data[5862], data[5911].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6173, data[5862], data[30].toShort(), it) }[0] as String)
                            )
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -9 -> {
                        val data = byteTable!!
                        val fieldOwner = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6758, data[5858], data[5880].toShort(), it) }[0] as String)
                        val fieldKey = (shortSeed or 0x1a28).toShort()
                        val fieldName = arrayOfNulls<Any>(1).also { decryptBytes(fieldKey, data[6081], data[5].toShort(), it) }[0] as String
                        // get(null) reads a static field. An instance field would throw here and
                        // go to the catch block.
                        listener.objectInput = fieldOwner.getField(fieldName).get(null)
                        listener.execute(2)
                    }

                    -8 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val result = try {
                            val args = arrayOf<Any?>(a)
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(6173, data[5862], data[30].toShort(), it) }[0] as String)
                            val paramTypes = arrayOf<Class<*>>(
                                Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            )
                            targetClass.getDeclaredConstructor(*paramTypes).newInstance(*args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -7 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(4)
                        val a = listener.objectResult
                        val result = try {
                            val data = byteTable!!
                            val targetClass = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(baseKey, data[5862], data[53].toShort(), it) }[0] as String)
                            val methodName = arrayOfNulls<Any>(1).also { decryptBytes(6046, (-data[5857]).toByte(), data[60].toShort(), it) }[0] as String
                            targetClass.getMethod(methodName).invoke(a)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectInput = result
                        listener.execute(2)
                    }

                    -6 -> {
                        listener.argCount = 3
                        listener.execute(3)
                        listener.execute(7)
                        val i = listener.intResult
                        listener.execute(7)
                        val j = listener.intResult
                        listener.execute(7)
                        // The third int is truncated to a UTF-16 char before decryptString.
                        val c = listener.intResult.toChar()
                        val out = arrayOfNulls<Any>(1)
                        decryptString(i, j, c, out)
                        listener.objectInput = out[0] as String
                        listener.execute(2)
                    }

                    -5 -> {
                        listener.argCount = 2
                        listener.execute(3)
                        listener.execute(7)
                        val y = listener.intResult
                        listener.execute(7)
                        // getPackedPositionForChild packs the two ints into one long, group then
                        // child. getPackedPositionChild in -4 recovers the child; for example,
                        // packing (3, 7) and reading it back gives 7.
                        listener.longConstant = ExpandableListView.getPackedPositionForChild(
                            y,
                            listener.intResult
                        )
                        listener.execute(22)
                    }

                    -4 -> {
                        listener.argCount = 1
                        listener.execute(3)
                        listener.execute(17)
                        listener.argCount =
                            ExpandableListView.getPackedPositionChild(listener.longResult)
                        listener.execute(8)
                    }

                    -3 -> {
                        listener.argCount = 4
                        listener.execute(3)
                        listener.execute(4)
                        val cS = listener.objectResult as CharSequence
                        listener.execute(7)
                        val ch = listener.intResult.toChar()
                        listener.execute(7)
                        val start = listener.intResult
                        listener.execute(7)
                        // Operands are popped in order: text, char, start, end. The result is the
                        // index of the char in [start, end), or -1 if it is absent.
                        listener.argCount =
                            TextUtils.indexOf(cS, ch, start, listener.intResult)
                        listener.execute(8)
                    }

                    -2 -> {
                        listener.objectInput = ""
                        listener.execute(2)
                    }

                    -1 -> {
                        ip = 67
                        continue
                    }

                    else -> {}
                }
                // Only reached by cases that fall through. Jump cases use continue so this
                // assignment is skipped.
                ip = next
            } catch (e: Throwable) {
                // The class resolved with key 7004 is also the second parameter type at -24; the
                // one resolved with key 8964 is the second class tested.
                val handledKey: Short = 7004
                val data = byteTable!!
                // The first class with next in 30..37 resumes at 51; any other exception in that
                // range resumes at 55 (the else below).
                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 30 || next > 37) {
                    if (next < 30 || next > 37) {
                        val otherKey: Short = 8964
                        val isOther = Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e)
                        // Default resume point: the second class with next in 1..29, 47..51 or
                        // 56..62 keeps 62.
                        ip = 62
                        if (!isOther || next < 1 || next > 37) {
                            // For next in 38..46, the first class resumes at 51 and any other
                            // exception at 55.
                            if (Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) && next >= 37 && next <= 42) {
                                ip = 51
                            } else if (next < 37 || next > 42) {
                                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 37 || next > 42) {
                                    if (Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) && next >= 42 && next <= 45) {
                                        ip = 51
                                    } else if (next < 42 || next > 45) {
                                        if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 42 || next > 45) {
                                            if (Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(handledKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) && next >= 45 && next <= 46) {
                                                ip = 51
                                            } else if (next < 45 || next > 46) {
                                                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 45 || next > 51) {
                                                    // For next in 51..55, every class not already
                                                    // matched resumes at 55.
                                                    if (next < 51 || next > 55) {
                                                        if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 51 || next > 55) {
                                                            if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 55 || next > 59) {
                                                                if (!Class.forName(arrayOfNulls<Any>(1).also { decryptBytes(otherKey, data[5862], data[5898].toShort(), it) }[0] as String).isInstance(e) || next < 59 || next > 62) {
                                                                    // Outside the ranges above, only next in 119..123 is
                                                                    // handled, resuming at 117; anything else is
                                                                    // rethrown unchanged.
                                                                    if (next < 119 || next > 123) {
                                                                        throw e
                                                                    }
                                                                    ip = 117
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        ip = 55
                                                    }
                                                }
                                            } else {
                                                ip = 55
                                            }
                                        }
                                    } else {
                                        ip = 55
                                    }
                                }
                            } else {
                                ip = 55
                            }
                        }
                    } else {
                        ip = 55
                    }
                } else {
                    ip = 51
                }
                // The caught exception is passed to execute(353) before the loop continues at the
                // chosen ip. A failure inside this block is not caught again and leaves
                // runProgram.
                listener.objectInput = e
                listener.execute(353)
            }
        }
    }

    companion object {
        /**
         * Companion state shared by every DeviceInfoHelpers instance; byteTable and shortSeed also
         * feed every key derivation above.
         */
        private var byteTable: ByteArray? = null
        private var shortSeed: Int = 0
        private var charTable: CharArray? = null
        private var cachedValue: Int = 0
        private var cachedStatus: Int = 0
    }
}
