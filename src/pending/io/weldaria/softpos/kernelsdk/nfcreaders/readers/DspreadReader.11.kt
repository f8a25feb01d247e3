/*
 * Defines an NfcReader that keeps a card listener, a service instance, an id, a byte-array
 * response channel and a handler, and nests a class whose companion holds USB state shared by
 * every caller. Its one method, listDevices, first resolves class and method names at run time
 * through decodeString and calls them by reflection. That turns a string argument into an array,
 * and each element becomes an Int code. It then runs those codes through a step-based reader,
 * branching on negative results to jump, pass arguments, check status, throw or return.
 * stringTable must be set before the call, or the first lookup fails.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.PendingIntent
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.util.HashMap
import kotlinx.coroutines.channels.Channel

class DspreadReader(private val context: Context) : NfcReader {
    private var cardListener: CardListener? = null
    private var posService: QPOSService? = null
    lateinit var readerId: String
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException;
     * nothing shown here assigns it.
     */
    private lateinit var responseChannel: Channel<ByteArray>
    private lateinit var handler: Handler

    companion object {
        private var state: Int = 0
    }

    /**
     * Holds only companion members, so there is one copy of this state per process and it is not
     * tied to any DspreadReader instance.
     */
    class USBClass {

        companion object {
            private var usbManager: UsbManager? = null
            /**
             * Public and mutable; the -2 branch hands its current value to the reader as
             * objectArg.
             */
            var deviceList: HashMap<String, UsbDevice>? = null
            private var requestTime: Long = 0
            private var permissionIntent: PendingIntent? = null
            private var permissionState: Int = 0
            private var connectionState: Int = 0
            /**
             * Every lookup reads it through !!, so a null table throws NullPointerException before
             * any reflective call.
             */
            private var stringTable: ByteArray? = null
            /**
             * Written only by the -12 branch, and it keeps that value between calls.
             */
            private var lastStatus: Int = 0
            /**
             * Fed to the reader as intArg by the -11 branch.
             */
            private var storedValue: Int = 0

            /**
             * The suppression covers the unchecked HashMap cast on the -6 return path.
             */
            @Suppress("UNCHECKED_CAST")
            fun listDevices(): HashMap<String, UsbDevice>? {
                val reader = InternalReaderinitReader11(this)
                val table = stringTable!!
                // toShort sign-extends the byte, so a negative byte stays negative after the OR
                // with 0xa1 below; for example, 0x02 gives 0xa3.
                val first = table[41].toShort()
                // Each decodeString call writes its result into slot 0 of a one-element array,
                // which is read back and cast to String.
                val targetOut = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), (first.toInt() or 0xa1).toShort(), table[141].toInt(), targetOut)
                val target = targetOut[0] as String?
                val baseKey = 161
                val second = table[41].toShort()
                val argumentOut = arrayOfNulls<Any>(1)
                // toByte() keeps only the low 8 bits of the widened value, giving back the
                // original table byte.
                decodeString(baseKey, second, second.toByte().toInt(), argumentOut)
                val argument = argumentOut[0] as String?

                val parts: Array<*>?
                try {
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeString(baseKey, table[203].toShort(), table[222].toInt(), typeOut)
                    // Class.forName throws ClassNotFoundException if the decoded name does not
                    // resolve, and the catch below rethrows it.
                    val type = Class.forName(typeOut[0] as String?)
                    val nameKey = table[5].toShort()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(176, nameKey, (nameKey.toInt() or 0x43).toByte().toInt(), nameOut)
                    val methodName = nameOut[0] as String?
                    val paramOut = arrayOfNulls<Any>(1)
                    // Uses the same three inputs as the type lookup above.
                    decodeString(baseKey, table[203].toShort(), table[222].toInt(), paramOut)
                    val paramType = Class.forName(paramOut[0] as String?)
                    // Finds a public one-parameter method, calls it on target with argument, and
                    // casts the result to an array.
                    parts = type.getMethod(methodName, paramType).invoke(target, argument) as Array<*>?
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the called method in
                    // InvocationTargetException, so rethrowing the cause lets the caller see the
                    // underlying exception; an exception without a cause is rethrown as is.
                    throw e.cause ?: e
                }

                // A null result from the reflective call throws NullPointerException here, and an
                // empty array gives an empty code list.
                val codes = IntArray(parts!!.size)
                for (i in parts.indices) {
                    val item = parts[i]
                    try {
                        val data = stringTable!!
                        val valueTypeOut = arrayOfNulls<Any>(1)
                        // The names are decoded again for every element rather than cached.
                        decodeString(180, data[447].toShort(), data[222].toInt(), valueTypeOut)
                        val valueType = Class.forName(valueTypeOut[0] as String?)
                        val convertOut = arrayOfNulls<Any>(1)
                        decodeString(196, data[10].toShort(), 74, convertOut)
                        val convertName = convertOut[0] as String?
                        val paramOut = arrayOfNulls<Any>(1)
                        decodeString(baseKey, data[203].toShort(), data[222].toInt(), paramOut)
                        val paramType = Class.forName(paramOut[0] as String?)
                        // invoke with a null receiver means the resolved conversion method is
                        // static and takes the element as its argument.
                        val converted = valueType.getMethod(convertName, paramType).invoke(null, item)
                        val resultTypeOut = arrayOfNulls<Any>(1)
                        decodeString(180, data[447].toShort(), data[222].toInt(), resultTypeOut)
                        val resultType = Class.forName(resultTypeOut[0] as String?)
                        val unboxOut = arrayOfNulls<Any>(1)
                        decodeString(202, data[16].toShort(), data[231].toInt(), unboxOut)
                        // The no-arg method's result must be a boxed Integer, or the cast throws
                        // ClassCastException inside the try.
                        codes[i] = resultType.getMethod(unboxOut[0] as String?).invoke(converted) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Runs the decoded instruction codes through the reader's interpreter
                var next = 0
                // The loop ends only by the return in the -6 branch or by an exception that the
                // catch does not absorb.
                while (true) {
                    // Computed before the step so that the catch can see the position after the
                    // failing code.
                    val following = next + 1
                    try {
                        // A codes index out of range throws inside this try and is handled like
                        // any other exception.
                        when (reader.step(codes[next])) {
                            -22 -> {
                                // Branches that set next and continue act as jumps, skipping the
                                // default advance at the bottom.
                                next = 47
                                continue
                            }
                            -21 -> {
                                reader.step(20)
                                val status = reader.status
                                // The first test adds nothing, so this reduces to status == 41;
                                // for example, 41 jumps to 17 and 9 goes to 42.
                                if (status != 9 && status == 41) {
                                    next = 17
                                    continue
                                }
                                next = 42
                                continue
                            }
                            -20 -> {
                                reader.intArg = 1
                                reader.step(6)
                                reader.step(7)
                                // The !! throws NullPointerException if step 7 left no result, and
                                // the catch below then handles it.
                                reader.intArg = reader.objectResult!!.hashCode()
                                reader.step(12)
                            }
                            -19 -> {
                                reader.step(4)
                                // This throw reaches the catch below, which absorbs it only within
                                // the recovery range.
                                throw reader.objectResult as Throwable
                            }
                            -18 -> {
                                next = 48
                                continue
                            }
                            -17 -> {
                                next = 50
                                continue
                            }
                            -16 -> {
                                reader.step(17)
                                // A zero status jumps to 40; otherwise the code continues at the
                                // next index.
                                if (reader.status == 0) {
                                    next = 40
                                    continue
                                }
                            }
                            -15 -> {
                                next = 1
                                continue
                            }
                            -14 -> {
                                next = 30
                                continue
                            }
                            -13 -> {
                                reader.step(17)
                                if (reader.status == 0) {
                                    next = 29
                                    continue
                                }
                            }
                            -12 -> {
                                reader.intArg = 1
                                reader.step(6)
                                reader.step(16)
                                // Keeps the status from step 16 in shared state after this call
                                // returns.
                                lastStatus = reader.status
                            }
                            -11 -> {
                                reader.intArg = storedValue
                                reader.step(12)
                            }
                            -10 -> {
                                next = 19
                                continue
                            }
                            -9 -> {
                                next = 31
                                continue
                            }
                            -8 -> {
                                reader.intArg = 1
                                reader.step(6)
                                reader.step(7)
                                val value = reader.objectResult
                                try {
                                    val data = stringTable!!
                                    val typeOut = arrayOfNulls<Any>(1)
                                    decodeString(209, data[208].toShort(), data[218].toInt(), typeOut)
                                    val type = Class.forName(typeOut[0] as String?)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // Negation promotes the byte to Int, so -128 becomes 128, and
                                    // toShort keeps it as 128.
                                    decodeString(238, (-data[441]).toShort(), 72, nameOut)
                                    val methodName = nameOut[0] as String?
                                    val paramOut = arrayOfNulls<Any>(1)
                                    decodeString(baseKey, data[203].toShort(), data[222].toInt(), paramOut)
                                    val paramType = Class.forName(paramOut[0] as String?)
                                    // A static call with the reader's result; its return value is
                                    // discarded.
                                    type.getMethod(methodName, paramType).invoke(null, value)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                            -7 -> {
                                reader.objectArg = ""
                                reader.step(1)
                            }
                            -6 -> {
                                reader.step(4)
                                // The only normal exit; the cast is unchecked.
                                return reader.objectResult as HashMap<String, UsbDevice>?
                            }
                            -5 -> {
                                next = 7
                                continue
                            }
                            -4 -> {
                                next = 6
                                continue
                            }
                            -3 -> {
                                // Zero jumps to 5; any other status goes to the next index, the
                                // same as the default.
                                reader.step(2)
                                if (reader.status == 0) {
                                    next = 5
                                    continue
                                }
                                next = following
                                continue
                            }
                            -2 -> {
                                reader.objectArg = deviceList
                                reader.step(1)
                            }
                            -1 -> {
                                next = 12
                                continue
                            }
                            else -> {
                            }
                        }
                        // The default advance for codes that returned a non-negative value and for
                        // branches that did not jump.
                        next = following
                    } catch (e: Throwable) {
                        // Only failures at indices 42 to 46 are absorbed; for example, a failure
                        // at 44 gives following 45, which is in range, while a failure at 47 gives
                        // 48 and rethrows.
                        if (following < 43 || following > 47) {
                            throw e
                        }
                        // The caught exception is passed to step 23, and the loop then resumes at
                        // index 41.
                        reader.objectArg = e
                        reader.step(23)
                        next = 41
                    }
                }
            }
        }
    }
}
