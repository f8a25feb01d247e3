@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package io.weldaria.softpos.trustsdk.core.devmode

import android.content.Context
import android.media.AudioTrack
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

import runtime.reflect.method.cache.onFailure as MethodCache

class getDevModeOkN27889 {
    class onFailure(argument: Any?, completion: Continuation<in onFailure>?) :
        ContinuationImpl(completion as Continuation<Any?>?) {

        @JvmField var spilledObject0: Any? = null
        @JvmField var spilledObject1: Any? = null
        @JvmField var spilledObject2: Any? = null
        @JvmField var spilledObject3: Any? = null
        @JvmField var spilledObject4: Any? = null
        @JvmField var resultHolder: Any? = null
        @JvmField var label: Int = 0
        @JvmField var spilledFlag0: Boolean = false
        @JvmField var spilledObject5: Any? = null
        @JvmField var spilledObject6: Any? = null
        @JvmField var spilledFlag1: Boolean = false
        @JvmField var spilledFlag2: Boolean = false
        private var argument: Any? = argument

        companion object {
            private var keyIndex: Int = 0
            private var encodedBytes: ByteArray? = null

            /**
             * This block must stay below the keyIndex and encodedBytes declarations. Property
             * initializers run in source order, so a declaration placed after it would reset the
             * values that eek sets back to 0 and null.
             */
            init {
                eek()
            }

            /**
             * counter and savedFlag live in the companion, so every instance shares them and their
             * values carry over from one invokeSuspend call to the next.
             */
            private var counter: Int = 0
            private var savedFlag: Int = 1

            fun eek() {
                encodedBytes = byteArrayOf(114, 93, -12, 44, -2, 7, -3, 7, 1, -3, 8, -6, 10, -7, 11, 1, -4, 9, 1, -5, 10, -10, 14, 1, -6, 11, -6, 10, 1, -7, 12, -3, 3, 6, -6, 10, 1, -8, 13, 1, -9, 14, 1, -10, 15, -3, 2, 7, -3, 1, 8, 1, -2, 3, 6, -3, -1, 10, 1, -2, 2, 7, 1, -2, 1, 8, -3, -2, 11, -3, -3, 12, -3, -4, 13, 1, -2, 0, 9, -3, -6, 15, 1, -2, -1, 10, 1, -2, -2, 11, 1, -2, -3, 12, 1, -2, -3, 12, 1, -2, -4, 13, -4, 4, 6, -4, 3, 7, -4, 2, 8, 1, -2, -5, 14, -3, -6, 15, 1, -2, -6, 15, 1, -3, 4, 6, 1, -3, 3, 7, 1, -3, 3, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6, 5, -9, 11, -19, 23, 53, -60, 13, -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3, -4, 32, -9, -9, -7, 18)

                keyIndex = 62
            }

            // Decodes c + 1 characters from the table, starting after offset b, into stringV[0]
            private fun Pink(a: Int, b: Short, c: Int, stringV: Array<Any?>) {
                // The first character is a + 44. Each later character is the previous one minus
                // the table byte at the next index (starting at b + 5), plus 2. With steps s1 and
                // s2 the bytes are a+44, a+44-s1+2, a+44-s1+2-s2+2.
                var keynum = b + 4
                var tempkey = a + 44
                val encodeBys = encodedBytes
                // c + 1 bytes are produced, so c is the last index rather than a length. A
                // negative c throws here.
                val processBy = ByteArray(c + 1)
                var index = 0
                if (encodeBys == null) {
                    tempkey = tempkey - keynum + 2
                }
                while (true) {
                    processBy[index] = tempkey.toByte()
                    keynum++
                    if (index == c) {
                        // The hibyte constructor builds each char from one byte with a zero high
                        // byte, so no charset is involved.
                        stringV[0] = java.lang.String(processBy, 0).toString()
                        return
                    }
                    // The table index keeps advancing past the last character read. This read must
                    // come after the index == c check, because the final call would otherwise read
                    // one byte beyond what it needs.
                    val step = encodeBys!![keynum]
                    index++
                    tempkey = tempkey - step + 2
                }
            }
        }

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            val component = io.weldaria.softpos.trustsdk.runtime.machine.SevenSlotStackMachine(this, result.value)
            val table = encodedBytes!!
            val textKey = table[8]
            val textOffset = table[56].toShort()
            val stringValue = arrayOfNulls<Any?>(1)
            // The masked offset gives the last index. For example, 0x81 keeps only bits 7 and 0 of
            // textOffset.
            Pink(textKey.toInt(), textOffset, textOffset.toInt() and 0x81, stringValue)
            val encodedText = stringValue[0] as String
            val separatorKey = table[77]
            Pink(separatorKey.toInt(), (separatorKey.toInt() or 0x80).toShort(), separatorKey.toInt(), stringValue)
            val separator = stringValue[0] as String

            val typeOffset: Short = 128
            val parts: Array<Any?>
            try {
                Pink(keyIndex.toByte().toInt(), typeOffset, table[44].toInt(), stringValue)
                val textClass = Class.forName(stringValue[0] as String)
                Pink(71, 143.toShort(), table[103].toInt(), stringValue)
                val splitName = stringValue[0] as String
                Pink(keyIndex.toByte().toInt(), typeOffset, table[44].toInt(), stringValue)
                val splitParameter = Class.forName(stringValue[0] as String)
                // The decoded text must be split before the parse loop, because parts sets the
                // size of the instruction array.
                parts = textClass.getMethod(splitName, splitParameter).invoke(encodedText, separator) as Array<Any?>
            } catch (e: Throwable) {
                // Reflective calls wrap thrown exceptions. Rethrowing the cause lets callers see
                // the original exception, and an exception with no cause is rethrown as is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Converts every part of the decoded text to an instruction
            val array = IntArray(parts.size)
            var irt = 0
            while (irt < parts.size) {
                val part = parts[irt]
                val intValue: Int
                try {
                    val numberOffset: Short = 147
                    // 147 and 0x7c is 16, so this class name is 17 characters long.
                    val numberLength = numberOffset.toInt() and 0x7c
                    Pink(keyIndex.toByte().toInt(), numberOffset, numberLength, stringValue)
                    val numberClass = Class.forName(stringValue[0] as String)
                    val currentTable = encodedBytes!!
                    Pink(74, 163.toShort(), currentTable[33].toInt(), stringValue)
                    val parseName = stringValue[0] as String
                    Pink(keyIndex.toByte().toInt(), typeOffset, currentTable[44].toInt(), stringValue)
                    val parseParameter = Class.forName(stringValue[0] as String)
                    // A part that does not parse throws out of invokeSuspend, and no instruction
                    // runs.
                    val parsed = numberClass.getMethod(parseName, parseParameter).invoke(null, part)
                    Pink(keyIndex.toByte().toInt(), numberOffset, numberLength, stringValue)
                    val valueClass = Class.forName(stringValue[0] as String)
                    Pink((keyIndex - 1).toByte().toInt(), 169.toShort(), currentTable[5].toInt(), stringValue)
                    intValue = valueClass.getMethod(stringValue[0] as String).invoke(parsed) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                array[irt] = intValue
                irt++
            }

            // Runs the instructions; negative results select the action, the rest move on to the next one
            var cvb = 0
            // The only normal exit is the -11 action. An index that runs past the end of array
            // throws.
            while (true) {
                var next = cvb + 1
                // Values that are not negative fall to else and simply move on to cvb + 1.
                when (component.step(array[cvb])) {
                    -21 -> next = 19
                    -20 -> next = 40
                    -19 -> {
                        component.step(23)
                        if (component.returnValue == 0) {
                            next = 39
                        }
                    }
                    -18 -> {
                        component.nextState = 1
                        component.step(2)
                        component.step(7)
                        // Counter is written here and read back by the -12 action.
                        counter = component.returnValue
                    }
                    -17 -> {
                        component.nextState = savedFlag
                        component.step(6)
                    }
                    -16 -> {
                        // The continue skips the cvb = next assignment, so the jump target is used
                        // unchanged.
                        cvb = 1
                        continue
                    }
                    -15 -> next = 30
                    -14 -> {
                        component.step(18)
                        if (component.returnValue == 0) {
                            next = 29
                        }
                    }
                    -13 -> {
                        component.nextState = 1
                        component.step(2)
                        component.step(7)
                        // SavedFlag is written here and read back by the -17 action.
                        savedFlag = component.returnValue
                    }
                    -12 -> {
                        component.nextState = counter
                        component.step(6)
                    }
                    -11 -> {
                        component.step(13)
                        return component.pendingValue
                    }
                    -10 -> next = 21
                    -9 -> next = 31
                    -8 -> {
                        // Five values are popped in the order target, context, first text, second
                        // text, continuation. The args array must keep the parameter order
                        // Context, String, String, Continuation passed to resolveMethod.
                        component.nextState = 5
                        component.step(2)
                        component.step(3)
                        val target = component.pendingValue
                        component.step(3)
                        val context = component.pendingValue as Context?
                        component.step(3)
                        val firstText = component.pendingValue as String?
                        component.step(3)
                        val secondText = component.pendingValue as String?
                        component.step(3)
                        val continuation = component.pendingValue as Continuation<*>?
                        val invoked: Any?
                        try {
                            val args = arrayOfNulls<Any?>(4)
                            args[3] = continuation
                            args[2] = secondText
                            args[1] = firstText
                            args[0] = context
                            // The cache is checked first, and resolveMethod runs only when the
                            // lookup returns null.
                            var method = MethodCache.findCachedMethod(302304226)
                            if (method == null) {
                                val methodId = 12019 - KeyEvent.keyCodeFromString("")
                                val maxVolume = AudioTrack.getMaxVolume()
                                method = MethodCache.resolveMethod(
                                    methodId,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 40538).toChar(),
                                    50 - (ViewConfiguration.getDoubleTapTimeout() shr 16), 881675498,
                                    false, "ts_d8be693f",
                                    arrayOf(Context::class.java, String::class.java, String::class.java,
                                        Continuation::class.java)
                                )
                            }
                            invoked = (method as Method).invoke(target, *args)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        component.outputValue = invoked
                        component.step(9)
                    }
                    -7 -> {
                        component.nextState = 1
                        component.step(2)
                        component.step(3)
                        component.outputValue = component.pendingValue
                        component.step(9)
                    }
                    -6 -> {
                        component.nextState = 1
                        component.step(2)
                        component.step(3)
                        // This cast fails unless the popped value is an onFailure, because only
                        // that class exposes argument.
                        component.outputValue = (component.pendingValue as onFailure).argument
                        component.step(9)
                    }
                    -5 -> {
                        component.nextState = 2
                        component.step(2)
                        component.step(3)
                        val continuation = component.pendingValue as onFailure
                        component.step(7)
                        // Label is the continuation's resume state. The -3 action reads it back.
                        continuation.label = component.returnValue
                    }
                    -4 -> {
                        component.nextState = Int.MIN_VALUE
                        component.step(6)
                    }
                    -3 -> {
                        component.nextState = 1
                        component.step(2)
                        component.step(3)
                        component.nextState = (component.pendingValue as onFailure).label
                        component.step(6)
                    }
                    -2 -> {
                        component.nextState = 2
                        component.step(2)
                        component.step(3)
                        val continuation = component.pendingValue as onFailure
                        component.step(3)
                        // The stored result is kept on the popped continuation rather than on this
                        // one.
                        continuation.resultHolder = component.pendingValue
                    }
                    -1 -> {
                        cvb = 16
                        continue
                    }
                    else -> {
                    }
                }
                cvb = next
            }
        }
    }
}
