@file:Suppress("UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.KernelConfigResult
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import reader.ReaderCursor
import runtime.strings.cipher.StringCipher
import runtime.strings.cipher.StringCipherState

/**
 * Instance fields hold only per-reader state: the session, the listener, the readiness flag, the
 * coroutine scope and the response channel. When each is read or written is decided by the opcode
 * programs, not by direct calls in the public methods.
 */
class DspreadReader(
    private val context: Context
) : NfcReader {

    /**
     * Assigned only by initService's -4 step, which pops a reader and a QPOSService and stores the
     * second on the first. The -5 steps of stop and initService read it, and so does
     * accessSession, so it stays null until that program has run its -4 step.
     */
    private var posService: QPOSService? = null
    /**
     * Set only by runSecondaryFlow's -2 step, where an interpreter condition of 0 means false and
     * any other value true; isConnected reports it and it is false before that step runs.
     */
    private var ready = false
    /**
     * Written only by setCardListener's -2 step from a popped value that may be null;
     * getCardListener and cardListenerOf read it back.
     */
    private var cardListener: CardListener? = null

    /**
     * Exposed to Java callers as a plain field; it is set once, in the first init block, before
     * any instance field declared after it is initialised.
     */
    @JvmField
    var label: String

    /**
     * Kotlin runs property initialisers and init blocks in textual order, so this block runs
     * before responseChannel, handler, job, scope and usbDevice exist and must not touch them.
     */
    init {
        val decoded = arrayOfNulls<Any>(1)
        // decodeString writes its result into slot 0 of the one-element array instead of returning
        // it.
        decodeString("", TextUtils.getOffsetBefore("", 0) + 1, decoded)
        // The cast throws if slot 0 is still null; intern() returns the JVM's canonical copy of
        // the string, so equal labels from different readers are the same object.
        label = (decoded[0] as String).intern()
    }

    /**
     * A rendezvous channel has no buffer: a send suspends until a receiver takes the ByteArray, so
     * responses pass one at a time. accessApduResultHandler hands the channel out.
     */
    private val responseChannel = Channel<ByteArray>(Channel.RENDEZVOUS)
    /**
     * Bound to the Looper of the constructing thread. On a thread without a Looper this is null,
     * and initService's -26 step then pushes null.
     */
    private val handler: Handler? = Looper.myLooper()?.let { Handler(it) }
    /**
     * Parent job of scope; stop's -2 step pushes it onto the interpreter, and cancelling it
     * cancels every coroutine launched in scope.
     */
    private val job: CompletableJob = Job()
    /**
     * Coroutines in this scope run on the IO dispatcher as children of job; getScope hands the
     * scope out.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * An object with no members; it is referenced only by initService's -27 step, which pushes it
     * onto the machine.
     */
    private val posServiceListener = object {}
    /**
     * Set in the second init block from USBClass.listDevices before initService runs, because
     * initService's -34 step pushes it.
     */
    private val usbDevice: UsbDevice?

    init {
        // Keeps asking until a device name list is available.
        var deviceNames = USBClass().getDeviceList(context)
        // Each retry creates a new USBClass instance, but the USBClass companion keeps its
        // deviceList, usbManager, permissionIntent and guard values between attempts.
        while (deviceNames == null) {
            deviceNames = USBClass().getDeviceList(context)
        }
        @Suppress("UNCHECKED_CAST")
        val names = (deviceNames as Collection<CharSequence>).toTypedArray()
        // Only the first name is used. An empty list makes names[0] throw
        // ArrayIndexOutOfBoundsException, so construction fails.
        val deviceName = names[0] as String
        // ?. yields null when listDevices returns null, and get yields null for a name missing
        // from the map; either leaves usbDevice null.
        usbDevice = USBClass.listDevices()?.get(deviceName)
        // Called last so that usbDevice, handler, job and posServiceListener are already set when
        // the program pushes them.
        initService()
    }

    /**
     * Builds an interpreter from this reader and the listener, then runs the decode, split,
     * convert and execute sequence. The only step that touches reader state is -2, which pops two
     * values and assigns the second to the first one's cardListener.
     */
    override fun setCardListener(listener: CardListener) {
        val machine = InternalReadercardListener1(this, listener)
        // tableOffset is 0x71 (113) once loadStringTable has run, so seed - 2 below is 111.
        // decodeTableString returns lastIndex + 1 characters, so the program string is 112
        // characters long.
        val seed = tableOffset
        // Throws NullPointerException when stringTable was never set, before any decoding.
        val data = stringTable!!
        val sourceOut = arrayOfNulls<Any>(1)
        // With start 1800 the source bytes are read from stringTable[1804] onward; the seed is one
        // less than stringTable[243].
        decodeTableString((seed - 2).toShort().toInt(), 1800.toShort(), (data[243] - 1).toByte(), sourceOut)
        val source = sourceOut[0] as String
        // The separator's lastIndex comes from stringTable[52], and its start is that value with
        // the bits of 0x79 set; for example 3 gives start 0x7B (123).
        val separatorKey = data[52].toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeTableString(separatorKey.toInt(), (separatorKey.toInt() or 0x79).toShort(), data[243], separatorOut)
        val separator = separatorOut[0] as String

        // Split the encoded program into its parts via reflection.
        val parts: Array<*>
        // Reflection wraps exceptions thrown by the invoked method in InvocationTargetException.
        // The catch rethrows the cause when there is one, so callers see the original exception
        // type; failures without a cause are rethrown as they are.
        try {
            val classOut = arrayOfNulls<Any>(1)
            // The class name here and the parameter type name at classOut's twin below are decoded
            // from identical arguments, so the looked-up method takes one parameter of its own
            // declaring class.
            decodeTableString(data[156].toInt(), (seed or 8).toShort(), data[34], classOut)
            val targetClass = Class.forName(classOut[0] as String)
            val methodOut = arrayOfNulls<Any>(1)
            decodeTableString(data[39].toInt(), 136.toShort(), data[140], methodOut)
            val methodName = methodOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            decodeTableString(data[156].toInt(), (seed or 8).toShort(), data[34], paramOut)
            val paramClass = Class.forName(paramOut[0] as String)
            // source is the receiver and separator the only argument. The result is cast to
            // Array<*>, so any other return type makes the cast throw, and the catch rethrows that
            // error unchanged.
            parts = targetClass.getMethod(methodName, paramClass).invoke(source, separator) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // Convert every part to an integer opcode.
        val opcodes = IntArray(parts.size)
        for (i in parts.indices) {
            val part = parts[i]
            val opcode: Int
            try {
                // The class, method and parameter names are decoded again for every part. Each
                // conversion is a static reflective call on the part followed by a no-argument
                // call on its result that must return an Int.
                val table = stringTable!!
                val parseKey = table[163].toShort()
                val parseWidth = 140.toShort()
                val parseClassOut = arrayOfNulls<Any>(1)
                // Same three arguments as the value class at valueClassOut, so the static factory
                // and the Int-returning method are looked up on one class.
                decodeTableString(parseKey.toInt(), parseWidth, table[34], parseClassOut)
                val parseClass = Class.forName(parseClassOut[0] as String)
                val parseMethodOut = arrayOfNulls<Any>(1)
                decodeTableString(table[10].toInt(), 156.toShort(), table[52], parseMethodOut)
                val parseMethodName = parseMethodOut[0] as String
                val parseParamOut = arrayOfNulls<Any>(1)
                decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], parseParamOut)
                val parseParamClass = Class.forName(parseParamOut[0] as String)
                // invoke with a null receiver only works for a static method; for an instance
                // method, Method.invoke throws NullPointerException, which the catch rethrows.
                val parsed = parseClass.getMethod(parseMethodName, parseParamClass).invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeTableString(table[163].toInt(), parseWidth, table[34], valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueMethodOut = arrayOfNulls<Any>(1)
                decodeTableString(table[13].toInt(), 162.toShort(), table[36], valueMethodOut)
                // The cast unboxes the returned Integer; a null or non-Integer result makes it
                // throw, and the conversion of all later parts is skipped.
                opcode = valueClass.getMethod(valueMethodOut[0] as String).invoke(parsed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            opcodes[i] = opcode
        }

        // Run the opcodes on the machine until it signals the end.
        var index = 0
        // index is not checked against opcodes.size, so the program must reach the -5 return
        // itself; every part has been converted before the first opcode runs, so a conversion
        // error leaves no half-run program.
        while (true) {
            // Default successor. Only cases that set next or use continue change it, and continue
            // also skips the index = next at the bottom.
            var next = index + 1
            // execute returns a code for each opcode. Unlisted codes go to the empty else branch
            // and move to the next step; the listed negative codes pick one of the branches below.
            when (machine.execute(opcodes[index])) {
                -15 -> next = 9
                -14 -> {
                    index = 34
                    continue
                }
                -13 -> {
                    // Step 35 sets conditionResult; zero jumps to step 33, anything else falls
                    // through to index + 1.
                    machine.execute(35)
                    if (machine.conditionResult == 0) {
                        next = 33
                    }
                }
                -12 -> {
                    // count tells execute(3) how many values the following reads will take. Here
                    // it is one, read back as an Int by execute(8) and kept in the shared
                    // flowResult.
                    machine.count = 1
                    machine.execute(3)
                    machine.execute(8)
                    flowResult = machine.conditionResult
                }
                -11 -> {
                    // Pushes the shared flowFlag back as an Int through execute(13). Because
                    // flowFlag lives in the companion, its value may come from a run of another
                    // method or another reader.
                    machine.count = flowFlag
                    machine.execute(13)
                }
                -10 -> {
                    index = 1
                    continue
                }
                -9 -> {
                    index = 21
                    continue
                }
                -8 -> {
                    // Step 18 sets the condition; zero jumps to step 20, otherwise execution
                    // continues at index + 1.
                    machine.execute(18)
                    if (machine.conditionResult == 0) {
                        index = 20
                        continue
                    }
                }
                -7 -> {
                    // Same read pattern as -12, but the value goes into flowFlag, which a later
                    // -11 step pushes back.
                    machine.count = 1
                    machine.execute(3)
                    machine.execute(8)
                    flowFlag = machine.conditionResult
                }
                -6 -> {
                    // Pushes flowResult, stored by a -12 step, back onto the machine as an Int.
                    machine.count = flowResult
                    machine.execute(13)
                }
                -5 -> return
                -4 -> {
                    index = 11
                    continue
                }
                -3 -> {
                    index = 22
                    continue
                }
                -2 -> {
                    // count 2 matches the two execute(4) reads below. The first value must be a
                    // DspreadReader and the second a CardListener or null, or a cast throws
                    // ClassCastException.
                    machine.count = 2
                    machine.execute(3)
                    machine.execute(4)
                    val reader = machine.objectResult as DspreadReader
                    machine.execute(4)
                    reader.cardListener = machine.objectResult as CardListener?
                }
                -1 -> {
                    index = 4
                    continue
                }
                else -> {
                }
            }
            index = next
        }
    }

    /**
     * Packs this reader into args and calls dispatch, with the process start time as op and two
     * random numbers among the keys. The result is cast to Boolean, the type runPrimaryFlow
     * returns from its -4 step.
     */
    override fun isAvailable(): Boolean {
        val args = arrayOf<Any?>(this)
        // elapsedRealtime is truncated to Int, which drops its high bits; it is passed as k5.
        val uptime = SystemClock.elapsedRealtime().toInt()
        // This value becomes k4, and a second random value becomes k2's neighbour k4 in dispatch's
        // argument list after the fixed keys k1 and k3.
        val nextInt = Random().nextInt()
        return dispatch(
            android.os.Process.getStartUptimeMillis().toInt(), args, 1055655166, nextInt,
            -1055655165, Random().nextInt(), uptime
        ) as Boolean
    }

    /** Starts the reader: brings the QPOS reader up through the routed entry point. */
    override fun start(activity: Activity) {
        // false reaches runSecondaryFlow as interpreter flag 0 whenever dispatch selects that
        // flow; the value dispatch returns is not used.
        initReader(this, false)
    }

    /**
     * Runs an opcode program with an interpreter built from this reader and the activity. Its
     * steps push posService (-5) and job (-2), make reflective calls with one int (-9) or four
     * arguments (-4), and throw (-23).
     */
    override fun stop(activity: Activity) {
        val listener = InternalReadercardListener1(this, activity)
        val s: Short = 589
        val os = arrayOfNulls<Any>(1)
        // lastIndex 197 gives a 198-character program string. The start 589 means its bytes come
        // from stringTable[593] onward, and the seed is 589 masked with 0x1fb.
        decodeTableString(197, s, (s.toInt() and 0x1fb).toByte(), os)
        val s1 = os[0] as String
        val table = stringTable!!
        // Same separator arguments as setCardListener, transceive, initService and both flows use,
        // so every program in this class is split on the same decoded separator.
        val s2 = table[52].toShort()
        val b = table[243]
        val os1 = arrayOfNulls<Any>(1)
        decodeTableString(s2.toInt(), (s2.toInt() or 0x79).toShort(), b, os1)
        val s3 = os1[0] as String

        // Splits the encoded instruction list into its tokens.
        val tokens: Array<*>
        try {
            val os3 = arrayOf<Any?>(s3)
            val s4 = table[156].toInt()
            val seed = tableOffset
            val b1 = table[34]
            val os4 = arrayOfNulls<Any>(1)
            decodeTableString(s4, (seed or 8).toShort(), b1, os4)
            val c = Class.forName(os4[0] as String)
            val s5 = table[39].toInt()
            val b2 = table[140]
            val os5 = arrayOfNulls<Any>(1)
            decodeTableString(s5, 136, b2, os5)
            val s6 = os5[0] as String
            val cs = arrayOfNulls<Class<*>>(1)
            val s7 = table[156].toInt()
            val b3 = table[34]
            val os6 = arrayOfNulls<Any>(1)
            decodeTableString(s7, (seed or 8).toShort(), b3, os6)
            cs[0] = Class.forName(os6[0] as String)
            // s1 is the receiver and s3 the argument; spreading os3 passes the separator as the
            // single parameter of the decoded method.
            tokens = c.getMethod(s6, *cs).invoke(s1, *os3) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // Converts each token into an instruction word.
        val program = IntArray(tokens.size)
        // Each token is converted with the same static-call-then-unbox pair as in setCardListener
        // before being stored at index i; a failure on any token stops stop before any instruction
        // runs.
        var i = 0
        while (i < tokens.size) {
            val o = tokens[i]
            val intValue: Int
            try {
                val os3 = arrayOf<Any?>(o)
                val table1 = stringTable!!
                val s4 = table1[163].toInt()
                val s5: Short = 140
                val b1 = table1[34]
                val os4 = arrayOfNulls<Any>(1)
                decodeTableString(s4, s5, b1, os4)
                val c = Class.forName(os4[0] as String)
                val s6 = table1[10].toInt()
                val b2 = table1[52]
                val os5 = arrayOfNulls<Any>(1)
                decodeTableString(s6, 156, b2, os5)
                val s7 = os5[0] as String
                val cs = arrayOfNulls<Class<*>>(1)
                val s8 = table1[156].toInt()
                val s9 = (tableOffset or 8).toShort()
                val b3 = table1[34]
                val os6 = arrayOfNulls<Any>(1)
                decodeTableString(s8, s9, b3, os6)
                cs[0] = Class.forName(os6[0] as String)
                val o1 = c.getMethod(s7, *cs).invoke(null, *os3)
                val s10 = table1[163].toInt()
                val b4 = table1[34]
                val os7 = arrayOfNulls<Any>(1)
                decodeTableString(s10, s5, b4, os7)
                val c1 = Class.forName(os7[0] as String)
                val s11 = table1[13].toInt()
                val b5 = table1[36]
                val os8 = arrayOfNulls<Any>(1)
                decodeTableString(s11, 162, b5, os8)
                intValue = c1.getMethod(os8[0] as String).invoke(o1) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            program[i] = intValue
            i++
        }

        // Runs the instructions; the listener's result selects what happens next.
        var pc = 0
        // pc is not bounds-checked; the program ends only through the -10 return or an exception
        // that leaves the catch.
        while (true) {
            // next is fixed before execute runs, so the catch below sees the step that failed plus
            // one, whatever branch threw.
            val next = pc + 1
            try {
                when (listener.execute(program[pc])) {
                    -27 -> {
                        pc = 54
                        continue
                    }
                    -26 -> {
                        // Step 23 sets conditionResult. Any value other than 46 jumps to 22, while
                        // 46 jumps to 45, the first step of the recovery range.
                        listener.execute(23)
                        if (listener.conditionResult != 46) {
                            pc = 22
                            continue
                        }
                        pc = 45
                        continue
                    }
                    -25 -> {
                        pc = 49
                        continue
                    }
                    -24 -> {
                        // The test is true only for 78, because 78 already differs from 15. So 78
                        // jumps to step 16 and every other value to step 13.
                        listener.execute(23)
                        val result = listener.conditionResult
                        if (result != 15 && result == 78) {
                            pc = 16
                            continue
                        }
                        pc = 13
                        continue
                    }
                    -23 -> {
                        // Throws the Throwable that step 11 leaves in objectResult. Inside steps
                        // 45 to 48 the catch below takes it back in; elsewhere it leaves stop.
                        listener.execute(11)
                        throw listener.objectResult as Throwable
                    }
                    -22 -> {
                        pc = 55
                        continue
                    }
                    -21 -> {
                        pc = 57
                        continue
                    }
                    -20 -> {
                        // Condition 0 from step 35 jumps to 43; otherwise the when ends and pc
                        // becomes next.
                        listener.execute(35)
                        if (listener.conditionResult == 0) {
                            pc = 43
                            continue
                        }
                    }
                    -19 -> {
                        // One value is read back as an Int and kept in the shared flowResult, as
                        // in setCardListener's -12 step.
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(8)
                        // flowResult and flowFlag live in the companion, so all readers and
                        // all calls share them. -13 and -18 hand them back through execute(13).
                        flowResult = listener.conditionResult
                    }
                    -18 -> {
                        // Pushes the shared flowFlag, stored by a -14 step, back as an Int.
                        listener.count = flowFlag
                        listener.execute(13)
                    }
                    -17 -> {
                        pc = 1
                        continue
                    }
                    -16 -> {
                        pc = 33
                        continue
                    }
                    -15 -> {
                        // Zero from step 18 jumps to 32. Otherwise the explicit pc = next has the
                        // same effect as falling through.
                        listener.execute(18)
                        if (listener.conditionResult == 0) {
                            pc = 32
                            continue
                        }
                        pc = next
                        continue
                    }
                    -14 -> {
                        // Stores one Int read from the machine in flowFlag for a later -18 step.
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(8)
                        flowFlag = listener.conditionResult
                    }
                    -13 -> {
                        listener.count = flowResult
                        listener.execute(13)
                    }
                    -12 -> {
                        pc = 24
                        continue
                    }
                    -11 -> {
                        pc = 34
                        continue
                    }
                    -10 -> return
                    -9 -> {
                        // Pops a target object and an Int. The Int is passed to a one-int method,
                        // looked up by name on the decoded class and invoked on the target; any
                        // return value is dropped.
                        listener.count = 2
                        listener.execute(3)
                        listener.execute(4)
                        val target = listener.objectResult
                        listener.execute(8)
                        val value = listener.conditionResult
                        try {
                            val os3 = arrayOf<Any?>(value)
                            val table1 = stringTable!!
                            // Unary minus on a Byte gives an Int, so a stored -20 becomes
                            // lastIndex 20 and a 21-character class name.
                            val s4 = (-table1[153]).toShort().toInt()
                            val b1 = table1[1525]
                            val os4 = arrayOfNulls<Any>(1)
                            decodeTableString(s4, 553, b1, os4)
                            val c = Class.forName(os4[0] as String)
                            val s5 = table1[17].toInt()
                            val b2 = table1[10]
                            val os5 = arrayOfNulls<Any>(1)
                            decodeTableString(s5, 892, b2, os5)
                            // Int::class.javaPrimitiveType is the primitive int class, so the
                            // method must take int rather than Integer. invoke unboxes the Integer
                            // in os3.
                            c.getMethod(os5[0] as String, Int::class.javaPrimitiveType)
                                .invoke(target, *os3)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -8 -> {
                        pc = 50
                        continue
                    }
                    -7 -> {
                        pc = 52
                        continue
                    }
                    -6 -> {
                        // Zero from step 28 jumps to 12; any other value continues at the next
                        // step through pc = next.
                        listener.execute(28)
                        if (listener.conditionResult == 0) {
                            pc = 12
                            continue
                        }
                        pc = next
                        continue
                    }
                    -5 -> {
                        // Pops one value, which must be a DspreadReader, and pushes its
                        // posService. That is still null if initService's -4 step has not run.
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectValue = (listener.objectResult as DspreadReader).posService
                        listener.execute(2)
                    }
                    -4 -> {
                        // Reads four values in the order object, object, Int, object and passes
                        // them in that order to a static four-parameter method. The third
                        // parameter type is primitive int, the others are classes decoded from
                        // stringTable, and the return value is dropped.
                        listener.count = 4
                        listener.execute(3)
                        listener.execute(4)
                        val arg0 = listener.objectResult
                        listener.execute(4)
                        val arg1 = listener.objectResult
                        listener.execute(8)
                        val arg2 = listener.conditionResult
                        listener.execute(4)
                        val arg3 = listener.objectResult
                        try {
                            // os3 is filled back to front, but each slot gets the argument with
                            // its own index, so the order matches cs.
                            val os3 = arrayOfNulls<Any>(4)
                            os3[3] = arg3
                            os3[2] = arg2
                            os3[1] = arg1
                            os3[0] = arg0
                            val table1 = stringTable!!
                            val s4 = table1[811].toInt()
                            val b1 = table1[25]
                            val os4 = arrayOfNulls<Any>(1)
                            decodeTableString(s4, 786, b1, os4)
                            val c = Class.forName(os4[0] as String)
                            val s5 = table1[127].toInt()
                            val b2 = table1[1525]
                            val os5 = arrayOfNulls<Any>(1)
                            decodeTableString(s5, 809, b2, os5)
                            val s6 = os5[0] as String
                            val cs = arrayOfNulls<Class<*>>(4)
                            val s7 = table1[127].toInt()
                            val b3 = table1[25]
                            val os6 = arrayOfNulls<Any>(1)
                            decodeTableString(s7, 830, b3, os6)
                            cs[0] = Class.forName(os6[0] as String)
                            val s8 = table1[818].toInt()
                            val b4 = table1[34]
                            val os7 = arrayOfNulls<Any>(1)
                            decodeTableString(s8, 851, b4, os7)
                            cs[1] = Class.forName(os7[0] as String)
                            cs[2] = Int::class.javaPrimitiveType
                            val s9 = table1[156].toInt()
                            val b5 = table1[34]
                            val os8 = arrayOfNulls<Any>(1)
                            decodeTableString(s9, 218, b5, os8)
                            cs[3] = Class.forName(os8[0] as String)
                            c.getMethod(s6, *cs).invoke(null, *os3)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -3 -> {
                        // Pops one object and pushes the same object back through objectValue and
                        // execute(2).
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectValue = listener.objectResult
                        listener.execute(2)
                    }
                    -2 -> {
                        // Pops a DspreadReader and pushes its job, which gives the program the
                        // reader's coroutine Job.
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectValue = (listener.objectResult as DspreadReader).job
                        listener.execute(2)
                    }
                    -1 -> {
                        pc = 18
                        continue
                    }
                    else -> {}
                }
            } catch (t: Throwable) {
                // Failures of steps 45 to 48 go to the handler at step 44.
                if (next < 46 || next > 49) {
                    throw t
                }
                // The throwable is handed to the interpreter through objectValue and execute(26)
                // before execution resumes at step 44.
                listener.objectValue = t
                listener.execute(26)
                pc = 44
                continue
            }
            pc = next
        }
    }

    // Decodes an opcode list and runs every opcode through the interpreter frame;
    // failures inside the protected range are handed back to the frame.
    override fun transceive(request: ByteArray): ByteArray {
        // The interpreter receives the request bytes. The call returns the ByteArray that step 11
        // leaves when code -10 is reached, so every path that returns goes through -10.
        val listener = InternalReadercardListener1(this, request)
        val base = tableOffset
        val table = stringTable!!
        val first = table[52].toShort()
        val os = arrayOfNulls<Any>(1)
        // The program's lastIndex is tableOffset with bit 8 set, 0x79 (121), so it has 122
        // characters. Its start is stringTable[52], and its seed is that value with the bits of
        // 0x49 set.
        decodeTableString((base or 8).toShort().toInt(), first, (first.toInt() or 0x49).toByte(), os)
        val program = os[0] as String
        val second = table[52].toShort()
        val os1 = arrayOfNulls<Any>(1)
        decodeTableString(second.toInt(), (second.toInt() or 0x79).toShort(), table[243], os1)
        val separator = os1[0] as String
        // The nullable cast lets a null split result through to parts!!, which then throws
        // NullPointerException.
        val parts = try {
            val os4 = arrayOfNulls<Any>(1)
            decodeTableString(table[156].toInt(), (base or 8).toShort(), table[34], os4)
            val cls = Class.forName(os4[0] as String)
            val os5 = arrayOfNulls<Any>(1)
            decodeTableString(table[39].toInt(), 136, table[140], os5)
            val name = os5[0] as String
            val os6 = arrayOfNulls<Any>(1)
            decodeTableString(table[156].toInt(), (base or 8).toShort(), table[34], os6)
            cls.getMethod(name, Class.forName(os6[0] as String)).invoke(program, separator) as Array<*>?
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val opcodes = IntArray(parts!!.size)
        for (index in parts.indices) {
            val part = parts[index]
            opcodes[index] = try {
                val data = stringTable!!
                val os4 = arrayOfNulls<Any>(1)
                decodeTableString(data[163].toInt(), 140, data[34], os4)
                val cls = Class.forName(os4[0] as String)
                val os5 = arrayOfNulls<Any>(1)
                decodeTableString(data[10].toInt(), 156, data[52], os5)
                val name = os5[0] as String
                val os6 = arrayOfNulls<Any>(1)
                decodeTableString(data[156].toInt(), (tableOffset or 8).toShort(), data[34], os6)
                val parsed = cls.getMethod(name, Class.forName(os6[0] as String)).invoke(null, part)
                val os7 = arrayOfNulls<Any>(1)
                decodeTableString(data[163].toInt(), 140, data[34], os7)
                val cls1 = Class.forName(os7[0] as String)
                val os8 = arrayOfNulls<Any>(1)
                decodeTableString(data[13].toInt(), 162, data[36], os8)
                cls1.getMethod(os8[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        var pc = 0
        while (true) {
            // next starts as pc + 1, but -17 may set it to 28. The catch range test uses whatever
            // next holds when the exception arrives.
            var next = pc + 1
            try {
                when (listener.execute(opcodes[pc])) {
                    -18 -> {
                        pc = 34
                        continue
                    }
                    -17 -> {
                        // value != 0 && value == 1 holds only for 1, which jumps to step 15. Every
                        // other value continues at step 28, not at pc + 1.
                        listener.execute(23)
                        val value = listener.conditionResult
                        next = 28
                        if (value != 0 && value == 1) {
                            pc = 15
                            continue
                        }
                    }
                    -16 -> {
                        // Throws the Throwable left by step 11. From steps 28 to 33 the catch
                        // below hands it back to the interpreter and resumes at step 27.
                        listener.execute(11)
                        throw listener.objectResult as Throwable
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
                        // Zero from step 18 jumps to 26; otherwise execution goes on at next.
                        listener.execute(18)
                        if (listener.conditionResult == 0) {
                            pc = 26
                            continue
                        }
                    }
                    -12 -> {
                        // One Int read from the machine is saved in the companion's flowResult,
                        // which the other methods' programs share.
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(8)
                        flowResult = listener.conditionResult
                    }
                    -11 -> {
                        // Pushes the shared flowFlag as an Int.
                        listener.count = flowFlag
                        listener.execute(13)
                    }
                    -10 -> {
                        // Step 11 leaves the response in objectResult. The cast throws if it is
                        // not a ByteArray, and a null there also fails, since transceive's return
                        // type is not nullable.
                        listener.execute(11)
                        return listener.objectResult as ByteArray
                    }
                    -9 -> {
                        pc = 1
                        continue
                    }
                    -8 -> {
                        pc = 17
                        continue
                    }
                    -7 -> {
                        // Pops one value, checks through the cast that it is a ByteArray or null,
                        // and pushes it back.
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectValue = listener.objectResult as ByteArray?
                        listener.execute(2)
                    }
                    -6 -> {
                        // Reads object, object, Int, object and calls a static four-parameter
                        // method with them in that order, third parameter primitive int; its
                        // return value is pushed through execute(2).
                        listener.count = 4
                        listener.execute(3)
                        listener.execute(4)
                        val firstArg = listener.objectResult
                        listener.execute(4)
                        val secondArg = listener.objectResult
                        listener.execute(8)
                        val number = listener.conditionResult
                        listener.execute(4)
                        val lastArg = listener.objectResult
                        val result = try {
                            val data = stringTable!!
                            val os4 = arrayOfNulls<Any>(1)
                            decodeTableString(data[213].toInt(), 233, data[25], os4)
                            val cls = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            decodeTableString(data[586].toInt(), 261, data[39], os5)
                            val name = os5[0] as String
                            val os6 = arrayOfNulls<Any>(1)
                            decodeTableString(data[1501].toInt(), 279, data[25], os6)
                            val param0 = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decodeTableString(data[1].toInt(), 312, data[25], os7)
                            val param1 = Class.forName(os7[0] as String)
                            val param2 = Int::class.javaPrimitiveType
                            val os8 = arrayOfNulls<Any>(1)
                            decodeTableString(data[156].toInt(), 218, data[34], os8)
                            val param3 = Class.forName(os8[0] as String)
                            cls.getMethod(name, param0, param1, param2, param3)
                                .invoke(null, firstArg, secondArg, number, lastArg)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        listener.objectValue = result
                        listener.execute(2)
                    }
                    -5 -> {
                        listener.count = 1
                        listener.execute(3)
                        listener.execute(4)
                        listener.objectValue = listener.objectResult
                        listener.execute(2)
                    }
                    -4 -> {
                        // Pops the owning reader, the request bytes and a continuation or null,
                        // then pushes a new TransceiveState built from them. The casts throw
                        // ClassCastException if the types differ.
                        listener.count = 3
                        listener.execute(3)
                        listener.execute(4)
                        val owner = listener.objectResult as DspreadReader
                        listener.execute(4)
                        val bytes = listener.objectResult as ByteArray
                        listener.execute(4)
                        val completion = listener.objectResult as Continuation<in TransceiveState>?
                        listener.objectValue = TransceiveState(owner, bytes, completion)
                        listener.execute(2)
                    }
                    -3 -> {
                        // Pops two objects and passes them to a static two-parameter method; its
                        // return value is not kept.
                        listener.count = 2
                        listener.execute(3)
                        listener.execute(4)
                        val firstArg = listener.objectResult
                        listener.execute(4)
                        val secondArg = listener.objectResult
                        try {
                            val data = stringTable!!
                            val os4 = arrayOfNulls<Any>(1)
                            decodeTableString(data[1].toInt(), 169, data[25], os4)
                            val cls = Class.forName(os4[0] as String)
                            val os5 = arrayOfNulls<Any>(1)
                            // Negating the byte widens it to Int before toShort, so a stored -30
                            // gives lastIndex 30 and a 31-character method name.
                            decodeTableString((-data[255]).toShort().toInt(), 198, data[1525], os5)
                            val name = os5[0] as String
                            val os6 = arrayOfNulls<Any>(1)
                            decodeTableString(data[156].toInt(), 218, data[34], os6)
                            val param0 = Class.forName(os6[0] as String)
                            val os7 = arrayOfNulls<Any>(1)
                            decodeTableString(data[156].toInt(), (tableOffset or 8).toShort(), data[34], os7)
                            val param1 = Class.forName(os7[0] as String)
                            cls.getMethod(name, param0, param1).invoke(null, firstArg, secondArg)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        listener.objectValue = ""
                        listener.execute(2)
                    }
                    -1 -> {
                        pc = 12
                        continue
                    }
                }
            } catch (e: Throwable) {
                // Only failures with next from 29 to 34, that is steps 28 to 33, are recovered;
                // all others propagate to the caller of transceive.
                if (next < 29 || next > 34) {
                    throw e
                }
                // The throwable is passed in through objectValue and execute(26) before control
                // moves to step 27.
                listener.objectValue = e
                listener.execute(26)
                pc = 27
                continue
            }
            pc = next
        }
    }

    // Builds an opcode list through reflection and runs it on a small stack machine;
    // a failure inside some opcode ranges resumes at a fixed recovery position.
    private fun initService() {
        // The interpreter gets only this reader, so whatever the program needs from it comes
        // through the -5, -19, -26, -27 and -34 steps.
        val machine = InternalReadercardListener1(this)
        // Throws NullPointerException if stringTable has not been set before the first run. The
        // highest index read is 1677, so the array needs at least 1678 bytes.
        val data = stringTable!!

        // Local wrapper over decodeTableString that returns slot 0 directly. The result is
        // nullable, and Class.forName throws NullPointerException for a null name.
        fun decode(first: Int, second: Short, key: Byte): String? {
            val out = arrayOfNulls<Any>(1)
            decodeTableString(first, second, key, out)
            return out[0] as String?
        }

        // lastIndex 554 gives a 555-character program string, read from stringTable[906] onward.
        val receiver = decode(554, 902.toShort(), (data[243] - 1).toByte())
        val argumentSeed = data[52].toInt()
        // Same separator arguments as every other program in this class.
        val argument = decode(argumentSeed, (argumentSeed or 0x79).toShort(), data[243])

        // The class name and parameter type name come from identical arguments, so the split
        // method takes one parameter of its own class; the catch rethrows wrapped causes.
        val elements = try {
            val type = Class.forName(decode(data[156].toInt(), (tableOffset or 8).toShort(), data[34]))
            val name = decode(data[39].toInt(), 136.toShort(), data[140])
            val parameterType = Class.forName(decode(data[156].toInt(), (tableOffset or 8).toShort(), data[34]))
            type.getMethod(name, parameterType).invoke(receiver, argument) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        val opcodes = IntArray(elements.size)
        for (index in elements.indices) {
            val element = elements[index]
            // Each element goes through the same static conversion and Int unboxing as in the
            // other methods. A conversion error ends initService, and so the constructor, before
            // any opcode runs.
            opcodes[index] = try {
                val type = Class.forName(decode(data[163].toInt(), 140.toShort(), data[34]))
                val name = decode(data[10].toInt(), 156.toShort(), data[52])
                val parameterType = Class.forName(decode(data[156].toInt(), (tableOffset or 8).toShort(), data[34]))
                val converted = type.getMethod(name, parameterType).invoke(null, element)
                val valueType = Class.forName(decode(data[163].toInt(), 140.toShort(), data[34]))
                val valueName = decode(data[13].toInt(), 162.toShort(), data[36])
                valueType.getMethod(valueName).invoke(converted) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        var pc = 0
        while (true) {
            // next is the default successor. The catch below may replace it with a recovery step
            // before pc = next runs.
            var next = pc + 1
            try {
                // Unlisted codes reach the empty else branch and move on to the next step. Cases
                // written as { pc = N; continue } jump without going through next.
                when (machine.execute(opcodes[pc])) {
                    -64 -> { pc = 157; continue }
                    -63 -> {
                        // Condition 34 from step 23 jumps to 48, any other value to 89.
                        machine.execute(23)
                        pc = if (machine.conditionResult != 34) 89 else 48
                        continue
                    }
                    -62 -> { pc = 152; continue }
                    -61 -> {
                        // A nonzero condition from step 23 jumps back to step 1; zero jumps to
                        // 140.
                        machine.execute(23)
                        pc = if (machine.conditionResult != 0) 1 else 140
                        continue
                    }
                    -60 -> {
                        // Step 52 sets the condition; zero jumps to 151, else the program
                        // continues with the next step.
                        machine.execute(52)
                        if (machine.conditionResult == 0) { pc = 151; continue }
                    }
                    -59 -> { pc = 153; continue }
                    -58 -> { pc = 155; continue }
                    -57 -> {
                        // The -57, -54, -51, -48 and -41 cases follow the same pattern: a test
                        // step (18 or 35), then a jump only when the condition is 0.
                        machine.execute(18)
                        if (machine.conditionResult == 0) { pc = 138; continue }
                    }
                    -56 -> { pc = 28; continue }
                    -55 -> { pc = 122; continue }
                    -54 -> {
                        machine.execute(35)
                        if (machine.conditionResult == 0) { pc = 120; continue }
                    }
                    -53 -> { pc = 17; continue }
                    -52 -> { pc = 110; continue }
                    -51 -> {
                        machine.execute(18)
                        if (machine.conditionResult == 0) { pc = 109; continue }
                    }
                    -50 -> { pc = 41; continue }
                    -49 -> { pc = 100; continue }
                    -48 -> {
                        machine.execute(18)
                        if (machine.conditionResult == 0) { pc = 99; continue }
                    }
                    -47 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(8)
                        // flowResult lives in the companion, so it persists across runs and is
                        // shared by every instance. Opcode -39 reads it back.
                        flowResult = machine.conditionResult
                    }
                    -46 -> {
                        // Pushes the shared flowFlag, last written by a -40 step here or by a
                        // matching step in another method's program.
                        machine.count = flowFlag
                        machine.execute(13)
                    }
                    -45 -> {
                        // Pops an object and pushes its hashCode as an Int; the !! throws
                        // NullPointerException if the popped value is null.
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        machine.count = machine.objectResult!!.hashCode()
                        machine.execute(13)
                    }
                    -44 -> {
                        // Throws the Throwable that step 11 leaves. If the current step lies in
                        // one of the recovery ranges, the catch below hands it back to the
                        // machine.
                        machine.execute(11)
                        throw machine.objectResult as Throwable
                    }
                    -43 -> { pc = 68; continue }
                    -42 -> { pc = 84; continue }
                    -41 -> {
                        machine.execute(35)
                        if (machine.conditionResult == 0) { pc = 82; continue }
                    }
                    -40 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(8)
                        // flowFlag is shared in the companion like flowResult. Opcode -46 reads
                        // it back.
                        flowFlag = machine.conditionResult
                    }
                    -39 -> {
                        machine.count = flowResult
                        machine.execute(13)
                    }
                    -38 -> { pc = 35; continue }
                    -37 -> { pc = 130; continue }
                    -36 -> { pc = 73; continue }
                    -35 -> {
                        // Pops a target and a value and calls a one-parameter method on the
                        // target. Its class is decoded with the same arguments as in -29, -20, -14
                        // and -3, and as stop's -9 step, so all of these calls go to one class.
                        machine.count = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.execute(4)
                        val value = machine.objectResult
                        try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[10].toInt(), 1692.toShort(), data[13])
                            val parameterType = Class.forName(decode(data[1].toInt(), 1698.toShort(), data[127]))
                            type.getMethod(name, parameterType).invoke(target, value)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -34 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pushes the reader's usbDevice, which the constructor set before calling
                        // initService.
                        machine.objectValue = (machine.objectResult as DspreadReader).usbDevice
                        machine.execute(2)
                    }
                    -33 -> { pc = 60; continue }
                    -32 -> { pc = 56; continue }
                    -31 -> {
                        machine.execute(28)
                        if (machine.conditionResult == 0) { pc = 55; continue }
                    }
                    -30 -> { pc = 50; continue }
                    -29 -> {
                        // Pops a target and two values and invokes a two-parameter method on the
                        // target; the return value is dropped.
                        machine.count = 3
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.execute(4)
                        val firstValue = machine.objectResult
                        machine.execute(4)
                        val secondValue = machine.objectResult
                        try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[25].toInt(), 1617.toShort(), data[36])
                            val firstType = Class.forName(decode(data[216].toInt(), 1628.toShort(), data[127]))
                            val secondType = Class.forName(decode(-data[337], 1645.toShort(), data[1525]))
                            type.getMethod(name, firstType, secondType).invoke(target, firstValue, secondValue)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -28 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pops one value and pushes it back unchanged.
                        machine.objectValue = machine.objectResult
                        machine.execute(2)
                    }
                    -27 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pushes the popped reader's posServiceListener, the object with no
                        // members.
                        machine.objectValue = (machine.objectResult as DspreadReader).posServiceListener
                        machine.execute(2)
                    }
                    -26 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pushes the reader's handler, which is null if the reader was built on a
                        // thread without a Looper.
                        machine.objectValue = (machine.objectResult as DspreadReader).handler
                        machine.execute(2)
                    }
                    -25 -> { pc = 158; continue }
                    -24 -> { pc = 160; continue }
                    -23 -> {
                        machine.execute(28)
                        if (machine.conditionResult == 0) { pc = 40; continue }
                    }
                    -22 -> { pc = 65; continue }
                    -21 -> { pc = 70; continue }
                    -20 -> {
                        // Calls a one-parameter method that must return Boolean and pushes 1 for
                        // true or 0 for false through count and execute(13).
                        machine.count = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.execute(4)
                        val value = machine.objectResult
                        val result = try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[20].toInt(), 1587.toShort(), data[140])
                            val parameterType = Class.forName(decode(data[164].toInt(), 1595.toShort(), data[127]))
                            if (type.getMethod(name, parameterType).invoke(target, value) as Boolean) 1 else 0
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.count = result
                        machine.execute(13)
                    }
                    -19 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pushes the Context given to the constructor.
                        machine.objectValue = (machine.objectResult as DspreadReader).context
                        machine.execute(2)
                    }
                    -18 -> { pc = 33; continue }
                    -17 -> { pc = 111; continue }
                    -16 -> {
                        machine.execute(28)
                        if (machine.conditionResult == 0) { pc = 27; continue }
                    }
                    -15 -> { pc = 22; continue }
                    -14 -> {
                        // The parameter type is decoded with the same arguments as the class whose
                        // static field the -13 step reads, so the value passed must be of that
                        // class.
                        machine.count = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult
                        machine.execute(4)
                        val value = machine.objectResult
                        try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val name = decode(data[216].toInt(), 1570.toShort(), data[140])
                            val parameterType = Class.forName(
                                decode(data[263].toInt(), (tableOffset or 0x584).toShort(), data[1525])
                            )
                            type.getMethod(name, parameterType).invoke(target, value)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    -13 -> {
                        // Reads a static field (get(null)) of a decoded class and pushes its
                        // value. With tableOffset 0x71 the start tableOffset or 0x584 is 0x5F5
                        // (1525).
                        val type = Class.forName(decode(data[263].toInt(), (tableOffset or 0x584).toShort(), data[1525]))
                        val fieldSeed = data[5].toInt()
                        machine.objectValue = type.getField(decode(fieldSeed, (fieldSeed or 0x618).toShort(), data[128]))
                            .get(null)
                        machine.execute(2)
                    }
                    -12 -> { pc = 20; continue }
                    -11 -> { pc = 101; continue }
                    -10 -> {
                        machine.execute(28)
                        if (machine.conditionResult == 0) { pc = 16; continue }
                    }
                    -9 -> return
                    -8 -> { pc = 11; continue }
                    -7 -> { pc = 10; continue }
                    -6 -> {
                        machine.execute(52)
                        if (machine.conditionResult == 0) { pc = 9; continue }
                    }
                    -5 -> {
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        // Pushes the popped reader's current posService, which may be null.
                        machine.objectValue = (machine.objectResult as DspreadReader).posService
                        machine.execute(2)
                    }
                    -4 -> {
                        // Pops the target reader, then a QPOSService or null, and stores it. This
                        // is the only assignment of posService in the class; a null target makes
                        // target!! throw.
                        machine.count = 2
                        machine.execute(3)
                        machine.execute(4)
                        val target = machine.objectResult as DspreadReader?
                        machine.execute(4)
                        target!!.posService = machine.objectResult as QPOSService?
                    }
                    -3 -> {
                        // Passes one popped value to a static one-parameter method and pushes the
                        // result. The parameter type comes from the same decoded name as the class
                        // whose field -2 reads.
                        machine.count = 1
                        machine.execute(3)
                        machine.execute(4)
                        val value = machine.objectResult
                        val result = try {
                            val type = Class.forName(decode(-data[153], 553.toShort(), data[1525]))
                            val nameSeed = data[17].toInt()
                            val name = decode(nameSeed, (nameSeed or 0x5e1).toShort(), data[156])
                            val parameterType = Class.forName(decode(-data[1677], 1456.toShort(), data[1525]))
                            type.getMethod(name, parameterType).invoke(null, value)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        machine.objectValue = result
                        machine.execute(2)
                    }
                    -2 -> {
                        // Reads a static field of the class that -3 uses as its parameter type and
                        // pushes the value.
                        val type = Class.forName(decode(-data[1677], 1456.toShort(), data[1525]))
                        machine.objectValue = type.getField(decode(data[1574].toInt(), 1501.toShort(), data[1501]))
                            .get(null)
                        machine.execute(2)
                    }
                    -1 -> { pc = 62; continue }
                    else -> {}
                }
            } catch (t: Throwable) {
                // The ranges test next, one past the failing step. A failure at steps 84 to 88
                // resumes at 83, at 125 to 129 at 121, and at 145 to 151 at 139; anything else is
                // rethrown.
                next = when (next) {
                    in 85..89 -> 83
                    in 126..130 -> 121
                    in 146..152 -> 139
                    else -> throw t
                }
                // The throwable is handed to the machine through objectValue and execute(26)
                // before pc takes the recovery value.
                machine.objectValue = t
                machine.execute(26)
            }
            pc = next
        }
    }

    /** The USB side of the reader: the attached devices, by name. */
    class USBClass {

        /**
         * Runs an opcode program with an interpreter built from this USBClass and the context, and
         * returns the ArrayList<String> or null that step code -63 leaves. Its strings come from
         * the companion's byteTable through decodeBytes. The loop has no catch, so any failure
         * leaves the method.
         */
        @Suppress("UNCHECKED_CAST")
        fun getDeviceList(context: Context): ArrayList<String>? {
            val reading = InternalReadercancelReading1(this, context)
            // byteTable!! throws NullPointerException if initByteTable has not stored a table.
            val keyTable = byteTable!!

            // Decodes one string from the key table.
            fun decoded(first: Int, second: Int, key: Byte): String? {
                val out = arrayOfNulls<Any>(1)
                // decodeBytes produces 1232 - second characters, so for example the pair (1230,
                // 1231) used below gives a one-character argument.
                decodeBytes(first, second, key.toShort(), out)
                return out[0] as String?
            }

            // Failures of reflective calls are rethrown as their cause when they have one.
            fun <T> unwrapped(block: () -> T): T =
                try {
                    block()
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

            // The receiver string has 1232 minus keyTable[38] characters, and its seed is that
            // byte with the bits of 0x49 set.
            val first = keyTable[8].toInt()
            val second = keyTable[38].toInt()
            val receiver = decoded(first, second, (second or 0x49).toByte())
            // baseKey 1230 gives classKey 1230 and 0x1ff0, which is 1216, so every name decoded
            // from (baseKey, classKey) has 1232 - 1216 = 16 characters.
            val baseKey = 1230
            val nextKey = baseKey + 1
            // nextKey is 1231, so the argument string is one character long; its seed is nextKey
            // masked with 0x17a.
            val argument = decoded(baseKey, nextKey, (nextKey and 0x17a).toByte())
            val classKey = baseKey and 0x1ff0
            val nameKey = 1227

            // unwrapped rethrows the cause of a reflective failure, the same way the catch blocks
            // in DspreadReader do.
            val parts = unwrapped {
                val owner = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                val name = decoded(1245, nameKey, keyTable[180])
                val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                owner.getMethod(name, paramType).invoke(receiver, argument) as Array<*>
            }

            val program = IntArray(parts.size)
            for (index in parts.indices) {
                val item = parts[index]
                // keyIndex is 171 after initByteTable, so base or 0x414 is 0x4BF (1215) and the
                // class name has 1232 - 1215 = 17 characters. The converted and unboxed Int is
                // stored at the part's index.
                program[index] = unwrapped {
                    val base = keyIndex
                    val owner = Class.forName(decoded(1249, (base or 0x414).toShort().toInt(), keyTable[51]))
                    val name = decoded(1265, 1225, keyTable[38])
                    val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                    val boxed = owner.getMethod(name, paramType).invoke(null, item)
                    val valueOwner = Class.forName(decoded(1249, (base or 0x414).toShort().toInt(), keyTable[51]))
                    valueOwner.getMethod(decoded(1271, 1224, keyTable[27])).invoke(boxed) as Int
                }
            }

            // Each entry selects an operation; by default the next entry follows, jumps pick another one.
            var pc = 0
            while (true) {
                // next defaults to pc + 1. Every case here only assigns next, and pc = next at the
                // bottom applies it.
                var next = pc + 1
                // pc is not bounds-checked, so the program ends only through -63 or an exception.
                when (reading.execute(program[pc])) {
                    -146 -> next = 328
                    -145 -> {
                        // Flag 16 from step 60 goes to step 100, any other value to step 94.
                        reading.execute(60)
                        next = if (reading.flag != 16) 94 else 100
                    }
                    -144 -> next = 323
                    -143 -> {
                        // The test reduces to value == 1: 1 goes to step 115, every other value to
                        // step 250. The -139 and -131 cases work the same way with targets 133/121
                        // and 133/64.
                        reading.execute(60)
                        val value = reading.flag
                        next = if (value != 0 && value == 1) 115 else 250
                    }
                    -142 -> next = 318
                    -141 -> {
                        reading.execute(60)
                        val value = reading.flag
                        // True only for 75, which goes to step 110; everything else, 57 included,
                        // goes to step 105.
                        next = if (value != 57 && value == 75) 110 else 105
                    }
                    -140 -> next = 313
                    -139 -> {
                        reading.execute(60)
                        val value = reading.flag
                        next = if (value != 0 && value == 1) 133 else 121
                    }
                    -138 -> next = 308
                    -137 -> {
                        reading.execute(60)
                        next = if (reading.flag != 0) 143 else 138
                    }
                    -136 -> next = 303
                    -135 -> {
                        reading.execute(60)
                        next = if (reading.flag != 2) 153 else 158
                    }
                    -134 -> next = 298
                    -133 -> {
                        reading.execute(60)
                        next = if (reading.flag != 0) 83 else 270
                    }
                    -132 -> next = 293
                    -131 -> {
                        reading.execute(60)
                        val value = reading.flag
                        next = if (value != 0 && value == 1) 133 else 64
                    }
                    -130 -> next = 167
                    -129 -> next = 292
                    -128 -> {
                        // Flag 0 from step 20 sends execution to 291, anything else to the next
                        // step. The -125, -122, -119, -114 and later test cases differ only in the
                        // test step (16, 20, 23, 25, 27 or 33) and the target.
                        reading.execute(20)
                        if (reading.flag == 0) next = 291
                    }
                    -127 -> next = 78
                    -126 -> next = 281
                    -125 -> {
                        reading.execute(23)
                        if (reading.flag == 0) next = 280
                    }
                    -124 -> next = 227
                    -123 -> next = 269
                    -122 -> {
                        reading.execute(23)
                        if (reading.flag == 0) next = 268
                    }
                    -121 -> next = 88
                    -120 -> next = 260
                    -119 -> {
                        reading.execute(20)
                        if (reading.flag == 0) next = 259
                    }
                    -118 -> {
                        // Reads one Int and stores it in the companion's guardResult, which every
                        // USBClass instance and listDevices share.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(7)
                        guardResult = reading.flag
                    }
                    -117 -> {
                        // Pushes guardSeed, which the companion init sets to 1 and a -113 step may
                        // overwrite.
                        reading.scratchInt = guardSeed
                        reading.execute(8)
                    }
                    -116 -> next = 236
                    -115 -> next = 249
                    -114 -> {
                        reading.execute(23)
                        if (reading.flag == 0) next = 248
                    }
                    -113 -> {
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(7)
                        guardSeed = reading.flag
                    }
                    -112 -> {
                        // Pushes guardResult back. The companion init leaves it at 32 unless a
                        // -118 step here or listDevices' -12 step has replaced it.
                        reading.scratchInt = guardResult
                        reading.execute(8)
                    }
                    -111 -> next = 158
                    -110 -> next = 83
                    -109 -> next = 1
                    -108 -> {
                        // Pops a target and two arguments and invokes on the target a
                        // two-parameter method whose parameter types are both decoded from (1327,
                        // 1216); the result is pushed.
                        reading.scratchInt = 3
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(4)
                        val firstArg = reading.resultObject
                        reading.execute(4)
                        val secondArg = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1925, 1219, keyTable[51]))
                            val name = decoded(1937, 1229, keyTable[10])
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            owner.getMethod(name, firstType, secondType).invoke(target, firstArg, secondArg)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -107 -> {
                        // Static two-argument call. The class name comes from the same arguments
                        // as in -31, -13 and -3, and nothing is pushed afterwards.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.resultObject
                        reading.execute(4)
                        val secondArg = reading.resultObject
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val name = decoded(1899, 1205, (-keyTable[1342]).toByte())
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getMethod(name, firstType, secondType).invoke(null, firstArg, secondArg)
                        }
                    }
                    -106 -> {
                        // Pops one value and pushes it back.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        reading.auxObject = reading.resultObject
                        reading.execute(2)
                    }
                    -105 -> {
                        // Pops the USBClass.Companion object that -16 pushes and pushes its
                        // deviceList; the cast throws for any other value.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        reading.auxObject = (reading.resultObject as USBClass.Companion).deviceList
                        reading.execute(2)
                    }
                    -104 -> {
                        // Invokes a one-argument method returning Boolean on the target and pushes
                        // 1 or 0.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(4)
                        val arg = reading.resultObject
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1870, 1204, keyTable[51]))
                            val name = decoded(1897, 1229, keyTable[1237])
                            val paramType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            if (owner.getMethod(name, paramType).invoke(target, arg) as Boolean) 1 else 0
                        }
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -103 -> {
                        // Builds an object through a two-parameter constructor (ByteArray and a
                        // decoded class) with the popped bytes and value, and pushes it.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val bytes = reading.resultObject as ByteArray?
                        reading.execute(4)
                        val extra = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            val extraType = Class.forName(decoded(1847, 1208, keyTable[51]))
                            owner.getDeclaredConstructor(ByteArray::class.java, extraType).newInstance(bytes, extra)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -102 -> {
                        // Reads a static field of a decoded class and pushes its value.
                        val owner = Class.forName(decoded(1824, 1212, keyTable[45]))
                        val value = owner.getField(decoded(1843, nameKey, keyTable[1376])).get(null)
                        reading.auxObject = value
                        reading.execute(2)
                    }
                    -101 -> {
                        // Pops a byte array and two Ints in that order and passes them to a static
                        // method with parameters (byte[], int, int); the result is pushed.
                        reading.scratchInt = 3
                        reading.execute(3)
                        reading.execute(4)
                        val bytes = reading.resultObject as ByteArray?
                        reading.execute(7)
                        val offset = reading.flag
                        reading.execute(7)
                        val length = reading.flag
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1788, 1205, keyTable[45]))
                            owner.getMethod(
                                decoded(1814, 1221, (-keyTable[1342]).toByte()),
                                ByteArray::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            ).invoke(null, bytes, offset, length)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -100 -> next = 231
                    -99 -> next = 198
                    -98 -> {
                        // Calls a no-argument method on the popped object, unboxes the Int result
                        // and pushes it through execute(8).
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1773, 1773 and 0x1dd0, keyTable[51]))
                            owner.getMethod(decoded(1271, 1224, keyTable[27])).invoke(target) as Int
                        }
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -97 -> next = 196
                    -96 -> next = 194
                    -95 -> {
                        reading.execute(33)
                        if (reading.flag == 0) next = 193
                    }
                    -94 -> next = 190
                    -93 -> {
                        // Passes one Int to the same class and method name as the part conversion
                        // above, but to the overload that takes a primitive int, and pushes the
                        // result.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(7)
                        val value = reading.flag
                        val result = unwrapped {
                            val key = (keyIndex or 0x414).toShort().toInt()
                            val owner = Class.forName(decoded(1249, key, keyTable[51]))
                            owner.getMethod(decoded(1265, 1225, keyTable[38]), Int::class.javaPrimitiveType)
                                .invoke(null, value)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -92 -> {
                        // count 8 covers the target plus seven arguments read as Int, Int, Int,
                        // Int, bytes, Int, Int. They go in that order to a seven-parameter method,
                        // whose Int result is pushed.
                        reading.scratchInt = 8
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(7)
                        val arg0 = reading.flag
                        reading.execute(7)
                        val arg1 = reading.flag
                        reading.execute(7)
                        val arg2 = reading.flag
                        reading.execute(7)
                        val arg3 = reading.flag
                        reading.execute(4)
                        val bytes = reading.resultObject as ByteArray?
                        reading.execute(7)
                        val arg5 = reading.flag
                        reading.execute(7)
                        val arg6 = reading.flag
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1720, 1720 and 0x1dee, keyTable[1237]))
                            val name = decoded(1759, 1759 and 0x1de1, (-keyTable[1342]).toByte())
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, ByteArray::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(target, arg0, arg1, arg2, arg3, bytes, arg5, arg6) as Int
                        }
                        reading.scratchInt = result
                        reading.execute(8)
                    }
                    -91 -> next = 188
                    -90 -> next = 181
                    -89 -> {
                        reading.execute(33)
                        if (reading.flag == 0) next = 180
                    }
                    -88 -> {
                        // Invokes a one-parameter method on the target and pushes the result. The
                        // class comes from (1525, 1525 and 0x1ebb), which is 1201 and gives a
                        // 31-character name; -62, -46 and -32 use the same pair.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(4)
                        val arg = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            val name = decoded((keyIndex or 0x604).toShort().toInt(), 1222, keyTable[13])
                            val paramType = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            owner.getMethod(name, paramType).invoke(target, arg)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -87 -> next = 172
                    -86 -> next = 282
                    -85 -> {
                        reading.execute(16)
                        if (reading.flag == 0) next = 166
                    }
                    -84 -> next = 224
                    -83 -> next = 239
                    -82 -> next = 304
                    -81 -> next = 306
                    -80 -> {
                        reading.execute(16)
                        if (reading.flag == 0) next = 152
                    }
                    -79 -> next = 162
                    -78 -> next = 148
                    -77 -> {
                        reading.execute(23)
                        if (reading.flag == 0) next = 147
                    }
                    -76 -> next = 143
                    -75 -> next = 309
                    -74 -> next = 311
                    -73 -> {
                        reading.execute(16)
                        if (reading.flag == 0) next = 137
                    }
                    -72 -> next = 294
                    -71 -> next = 296
                    -70 -> {
                        reading.execute(27)
                        if (reading.flag == 0) next = 132
                    }
                    -69 -> next = 133
                    -68 -> next = 127
                    -67 -> {
                        reading.execute(25)
                        if (reading.flag == 0) next = 126
                    }
                    -66 -> next = 314
                    -65 -> next = 316
                    -64 -> {
                        reading.execute(25)
                        if (reading.flag == 0) next = 120
                    }
                    -63 -> {
                        // Step 28 leaves the list in resultObject. The unchecked cast cannot check
                        // element types, so other elements would fail only when read as String.
                        reading.execute(28)
                        return reading.resultObject as ArrayList<String>?
                    }
                    -62 -> {
                        // Pops a target and two arguments and invokes a two-parameter method on
                        // the target; the result is not kept.
                        reading.scratchInt = 3
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(4)
                        val firstArg = reading.resultObject
                        reading.execute(4)
                        val secondArg = reading.resultObject
                        unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            val name = decoded(1695, (keyIndex or 0x414).toShort().toInt(), keyTable[30])
                            val firstType = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            val secondType = Class.forName(decoded(1450, 1207, keyTable[1237]))
                            owner.getMethod(name, firstType, secondType).invoke(target, firstArg, secondArg)
                        }
                    }
                    -61 -> {
                        // Pushes the companion's permissionIntent, which is null until a -26 step
                        // has stored one.
                        reading.auxObject = permissionIntent
                        reading.execute(2)
                    }
                    -60 -> next = 110
                    -59 -> next = 319
                    -58 -> next = 321
                    -57 -> {
                        reading.execute(16)
                        if (reading.flag == 0) next = 104
                    }
                    -56 -> next = 115
                    -55 -> next = 100
                    -54 -> {
                        reading.execute(27)
                        if (reading.flag == 0) next = 99
                    }
                    -53 -> next = 329
                    -52 -> next = 331
                    -51 -> {
                        reading.execute(25)
                        if (reading.flag == 0) next = 93
                    }
                    -50 -> {
                        // Calls a no-argument Int method on the popped target and pushes the
                        // result.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            owner.getMethod(decoded(1685, 1221, keyTable[1266])).invoke(target) as Int
                        }
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -49 -> next = 324
                    -48 -> next = 326
                    -47 -> {
                        reading.execute(23)
                        if (reading.flag == 0) next = 87
                    }
                    -46 -> {
                        // Same shape as -104: a one-argument Boolean method whose result is pushed
                        // as 1 or 0.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(4)
                        val arg = reading.resultObject
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            val name = decoded(1644, 1219, keyTable[1484])
                            val paramType = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            if (owner.getMethod(name, paramType).invoke(target, arg) as Boolean) 1 else 0
                        }
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -45 -> next = 261
                    -44 -> next = 299
                    -43 -> next = 301
                    -42 -> {
                        reading.execute(16)
                        if (reading.flag == 0) next = 77
                    }
                    -41 -> {
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        reading.auxObject = reading.resultObject
                        reading.execute(2)
                    }
                    -40 -> {
                        // Calls a no-argument method on the popped target and pushes whatever it
                        // returns; -34, -33 and -32 do the same with other decoded classes and
                        // names.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1618, 1214, keyTable[51]))
                            owner.getMethod(decoded(1641, 1228, keyTable[18])).invoke(target)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -39 -> next = 218
                    -38 -> next = 69
                    -37 -> {
                        reading.execute(20)
                        if (reading.flag == 0) next = 68
                    }
                    -36 -> {
                        // A no-argument method returning Boolean, pushed as 1 or 0; its class is
                        // the one -40 also uses.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1618, 1214, keyTable[51]))
                            if (owner.getMethod(decoded(1635, 1225, keyTable[1484])).invoke(target) as Boolean) 1 else 0
                        }
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -35 -> next = 64
                    -34 -> {
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1592, 1212, keyTable[51]))
                            owner.getMethod(decoded(1611, 1224, keyTable[27])).invoke(target)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -33 -> {
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val result = unwrapped {
                            val key = (keyIndex or 0x410).toShort().toInt()
                            val owner = Class.forName(decoded(1567, key, keyTable[51]))
                            owner.getMethod(decoded(1587, 1226, keyTable[38])).invoke(target)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -32 -> {
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            owner.getMethod(decoded(1555, 1219, keyTable[1266])).invoke(target)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -31 -> {
                        // Passes one popped value to a static one-parameter method; its result is
                        // dropped.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val arg = reading.resultObject
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val name = decoded(1485, 1191, keyTable[106])
                            val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getMethod(name, paramType).invoke(null, arg)
                        }
                    }
                    -30 -> next = 59
                    -29 -> next = 54
                    -28 -> {
                        reading.execute(16)
                        if (reading.flag == 0) next = 53
                    }
                    -27 -> {
                        // Pushes the companion's usbManager, which is null until a -15 step has
                        // stored one.
                        reading.auxObject = usbManager
                        reading.execute(2)
                    }
                    -26 -> {
                        // Pops one value into the companion's permissionIntent; the cast throws
                        // for anything other than a PendingIntent or null.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        permissionIntent = reading.resultObject as PendingIntent?
                    }
                    -25 -> {
                        // Reads object, Int, object, Int and passes them in that order to a static
                        // method with parameters (class, int, class, int); the result is pushed.
                        reading.scratchInt = 4
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.resultObject
                        reading.execute(7)
                        val firstInt = reading.flag
                        reading.execute(4)
                        val secondArg = reading.resultObject
                        reading.execute(7)
                        val secondInt = reading.flag
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1450, 1207, keyTable[1237]))
                            val name = decoded(1474, 1220, keyTable[1266])
                            val firstType = Class.forName(decoded(1347, 1209, keyTable[1237]))
                            val thirdType = Class.forName(decoded(1429, 1210, keyTable[1237]))
                            owner.getMethod(name, firstType, Int::class.javaPrimitiveType, thirdType, Int::class.javaPrimitiveType)
                                .invoke(null, firstArg, firstInt, secondArg, secondInt)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -24 -> {
                        // Creates an object through a one-parameter constructor of a decoded class
                        // and pushes it.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val arg = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1429, 1210, keyTable[1237]))
                            val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getDeclaredConstructor(paramType).newInstance(arg)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -23 -> {
                        reading.auxObject = ""
                        reading.execute(2)
                    }
                    -22 -> {
                        // TextUtils.indexOf(text, search, start, end) gives the first index of
                        // search inside text[start, end), or -1; for example "ca" in "abcabc" over
                        // 0..6 gives 2.
                        reading.scratchInt = 4
                        reading.execute(3)
                        reading.execute(4)
                        val text = reading.resultObject as CharSequence?
                        reading.execute(4)
                        val search = reading.resultObject as CharSequence?
                        reading.execute(7)
                        val start = reading.flag
                        reading.execute(7)
                        val value = TextUtils.indexOf(text, search, start, reading.flag)
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -21 -> {
                        // TextUtils.getCapsMode(text, offset, reqModes) returns the subset of the
                        // requested caps modes that apply at offset; the Int is pushed.
                        reading.scratchInt = 3
                        reading.execute(3)
                        reading.execute(4)
                        val text = reading.resultObject as CharSequence?
                        reading.execute(7)
                        val offset = reading.flag
                        reading.execute(7)
                        val value = TextUtils.getCapsMode(text, offset, reading.flag)
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -20 -> {
                        reading.auxObject = ""
                        reading.execute(2)
                    }
                    -19 -> {
                        // Creates an instance through the no-argument constructor of a decoded
                        // class and pushes it.
                        val result = unwrapped {
                            Class.forName(decoded(1411, 1213, keyTable[51])).getDeclaredConstructor().newInstance()
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -18 -> {
                        // Pops the companion object, then a map, and stores the map as deviceList,
                        // which this method's -105 step and listDevices' -2 step read.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val companion = reading.resultObject as USBClass.Companion
                        reading.execute(4)
                        companion.deviceList = reading.resultObject as HashMap<String, UsbDevice>
                    }
                    -17 -> {
                        val result = unwrapped {
                            val key = (keyIndex or 0x414).toShort().toInt()
                            Class.forName(decoded(1395, key, keyTable[51])).getDeclaredConstructor().newInstance()
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -16 -> {
                        // Pushes the companion object itself, so that later -105 and -18 steps can
                        // cast it and use its deviceList.
                        reading.auxObject = USBClass.Companion
                        reading.execute(2)
                    }
                    -15 -> {
                        // Pops one value into the companion's usbManager; a value that is not a
                        // UsbManager or null makes the cast throw.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        usbManager = reading.resultObject as UsbManager?
                    }
                    -14 -> {
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        reading.auxObject = reading.resultObject
                        reading.execute(2)
                    }
                    -13 -> {
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.resultObject
                        reading.execute(4)
                        val secondArg = reading.resultObject
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val name = decoded(1384, 1220, (-keyTable[1342]).toByte())
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getMethod(name, firstType, secondType).invoke(null, firstArg, secondArg)
                        }
                    }
                    -12 -> {
                        // Invokes a one-parameter method on the target. Its owner class is the one
                        // named by -25's first parameter type.
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        reading.execute(4)
                        val arg = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1347, 1209, keyTable[1237]))
                            val name = decoded(1369, 1216, keyTable[1266])
                            val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getMethod(name, paramType).invoke(target, arg)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -11 -> {
                        // Calls a no-argument method on the popped object and pushes the result;
                        // the class comes from the (baseKey, classKey) pair.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.resultObject
                        val result = unwrapped {
                            val owner = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getMethod(decoded(1342, 1226, keyTable[27])).invoke(target)
                        }
                        reading.auxObject = result
                        reading.execute(2)
                    }
                    -10 -> {
                        // count 5 covers five reads: the cipher text, a seed char, a shift Int and
                        // two key strings. The fourth value is passed as keyB and the fifth as
                        // keyA of decodeChars.
                        reading.scratchInt = 5
                        reading.execute(3)
                        reading.execute(4)
                        val source = reading.resultObject as String?
                        reading.execute(7)
                        // Int.toChar keeps the low 16 bits, so for example flag 65 + 65536 becomes
                        // char code 65.
                        val symbol = reading.flag.toChar()
                        reading.execute(7)
                        val count = reading.flag
                        reading.execute(4)
                        val firstExtra = reading.resultObject as String?
                        reading.execute(4)
                        val secondExtra = reading.resultObject as String?
                        val out = arrayOfNulls<Any>(1)
                        decodeChars(source, symbol, count, firstExtra, secondExtra, out)
                        reading.auxObject = out[0] as String?
                        reading.execute(2)
                    }
                    -9 -> {
                        reading.auxObject = ""
                        reading.execute(2)
                    }
                    -8 -> {
                        reading.auxObject = "\u0000\u0000\u0000\u0000"
                        reading.execute(2)
                    }
                    -7 -> {
                        // TextUtils.lastIndexOf(text, ch, start, end) searches text[start, end)
                        // from the end and returns the index or -1; for example 'a' in "abca" over
                        // 0..4 gives 3.
                        reading.scratchInt = 4
                        reading.execute(3)
                        reading.execute(4)
                        val text = reading.resultObject as CharSequence?
                        reading.execute(7)
                        val symbol = reading.flag.toChar()
                        reading.execute(7)
                        val start = reading.flag
                        reading.execute(7)
                        val value = TextUtils.lastIndexOf(text, symbol, start, reading.flag)
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -6 -> {
                        reading.scratchInt = 911357065
                        reading.execute(8)
                    }
                    -5 -> {
                        // View.MeasureSpec.getSize keeps the low 30 bits and drops the two mode
                        // bits; for example 0x40000064 gives 100.
                        reading.scratchInt = 1
                        reading.execute(3)
                        reading.execute(7)
                        val value = View.MeasureSpec.getSize(reading.flag)
                        reading.scratchInt = value
                        reading.execute(8)
                    }
                    -4 -> {
                        reading.auxObject = ""
                        reading.execute(2)
                    }
                    -3 -> {
                        reading.scratchInt = 2
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.resultObject
                        reading.execute(4)
                        val secondArg = reading.resultObject
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val key = (keyIndex or 0x410).toShort().toInt()
                            val name = decoded(1307, key, (-keyTable[1342]).toByte())
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            owner.getMethod(name, firstType, secondType).invoke(null, firstArg, secondArg)
                        }
                    }
                    -2 -> {
                        reading.auxObject = ""
                        reading.execute(2)
                    }
                    -1 -> next = 220
                    else -> {}
                }
                pc = next
            }
        }

        /**
         * State here is static to USBClass. Every instance, every getDeviceList run and every
         * listDevices call reads and writes the same manager, intent, device map, key table and
         * guard values.
         */
        companion object {
            /**
             * decodeChars updates branchCounter and stepCounter modulo 128, but neither one enters
             * the decoded characters.
             */
            private var branchCounter = 0
            private var stepCounter = 1
            /**
             * charKey, longKey and intKey are set by initCharKeys and form the constant part of
             * decodeChars' per-character xor.
             */
            private var charKey: Char = '\u0000'
            /**
             * Written by getDeviceList's -15 step and pushed by its -27 step.
             */
            private var usbManager: UsbManager? = null
            /**
             * Exposed to Java as a field. It is written only through getDeviceList's -18 step and
             * read by that method's -105 step and by listDevices' -2 step.
             */
            @JvmField
            var deviceList: HashMap<String, UsbDevice>? = null
            private var longKey: Long = 0L
            /**
             * 171 once initByteTable has run. getDeviceList uses it as a mask base, for example
             * keyIndex or 0x414 is 1215.
             */
            private var keyIndex = 0
            private var intKey = 0
            /**
             * Written by getDeviceList's -26 step and pushed by its -61 step.
             */
            private var permissionIntent: PendingIntent? = null
            /**
             * Source bytes for decodeBytes, filled by initByteTable; decodeBytes reads it by
             * absolute index.
             */
            private var byteTable: ByteArray? = null
            /**
             * Written by getDeviceList's -118 step and listDevices' -12 step, and pushed back by
             * -112.
             */
            private var guardResult = 0
            private var guardSeed = 0
            private var spareGuard = 0
            private var spareSeed = 0

            /**
             * Order matters: initByteTable runs before anything reads byteTable, and initCharKeys
             * before any decodeChars call. The guard arithmetic comes last.
             */
            init {
                keyIndex = 0
                byteTable = null
                initByteTable()
                guardResult = 0
                guardSeed = 1
                spareGuard = 0
                spareSeed = 1
                initCharKeys()
                // guardSeed + 31 is even, so this check never throws
                val guard = guardSeed + 31
                // With guardSeed 1, guard is 32, so guardResult becomes 32.
                guardResult = guard % 128
                if (guard % 2 != 0) {
                    throw NullPointerException()
                }
            }

            /**
             * Each of these keys is xored with one fixed 64-bit mask inside decodeChars, and that
             * result is xored into every output character, so changing any key changes every
             * decoded character.
             */
            fun initCharKeys() {
                longKey = -709016144122161426L
                intKey = -845883666
                charKey = '\u8897'
            }

            // Copies the fixed-size encoded table into the buffer.
            fun initByteTable() {
                // keyIndex is set only after byteTable has been stored, so both change together.
                try {
                    val payload = ""
                    val data = ByteArray(1944)
                    // ISO-8859-1 maps each char from 0 to 255 to a single byte, so each source
                    // char becomes exactly one table byte.
                    System.arraycopy(payload.toByteArray(charset("ISO-8859-1")), 0, data, 0, 1944)
                    byteTable = data
                    keyIndex = 171
                } catch (error: Throwable) {
                    throw error
                }
            }

            /**
             * Returns the HashMap<String, UsbDevice> that step code -6 leaves in the interpreter,
             * after splitting and converting an opcode program the same way as the other methods,
             * with its strings coming from decodeString. Failures at steps 42 to 46 are handed to
             * the interpreter, which resumes at step 41.
             */
            @Suppress("UNCHECKED_CAST")
            fun listDevices(): HashMap<String, UsbDevice>? {
                // The interpreter is given the companion object itself.
                val reader = InternalReaderinitReader11(this)
                val table = byteTable!!
                val first = table[41].toShort()
                val targetOut = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), (first.toInt() or 0xa1).toShort(), table[141].toInt(), targetOut)
                val target = targetOut[0] as String?
                val baseKey = 161
                val second = table[41].toShort()
                val argumentOut = arrayOfNulls<Any>(1)
                decodeString(baseKey, second, second.toByte().toInt(), argumentOut)
                val argument = argumentOut[0] as String?

                val parts: Array<*>?
                try {
                    val typeOut = arrayOfNulls<Any>(1)
                    decodeString(baseKey, table[203].toShort(), table[222].toInt(), typeOut)
                    val type = Class.forName(typeOut[0] as String?)
                    val nameKey = table[5].toShort()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(176, nameKey, (nameKey.toInt() or 0x43).toByte().toInt(), nameOut)
                    val methodName = nameOut[0] as String?
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(baseKey, table[203].toShort(), table[222].toInt(), paramOut)
                    val paramType = Class.forName(paramOut[0] as String?)
                    parts = type.getMethod(methodName, paramType).invoke(target, argument) as Array<*>?
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // parts!! throws NullPointerException when the split returns null.
                val codes = IntArray(parts!!.size)
                for (i in parts.indices) {
                    val item = parts[i]
                    try {
                        val data = byteTable!!
                        val valueTypeOut = arrayOfNulls<Any>(1)
                        decodeString(180, data[447].toShort(), data[222].toInt(), valueTypeOut)
                        val valueType = Class.forName(valueTypeOut[0] as String?)
                        val convertOut = arrayOfNulls<Any>(1)
                        decodeString(196, data[10].toShort(), 74, convertOut)
                        val convertName = convertOut[0] as String?
                        val paramOut = arrayOfNulls<Any>(1)
                        decodeString(baseKey, data[203].toShort(), data[222].toInt(), paramOut)
                        val paramType = Class.forName(paramOut[0] as String?)
                        val converted = valueType.getMethod(convertName, paramType).invoke(null, item)
                        val resultTypeOut = arrayOfNulls<Any>(1)
                        decodeString(180, data[447].toShort(), data[222].toInt(), resultTypeOut)
                        val resultType = Class.forName(resultTypeOut[0] as String?)
                        val unboxOut = arrayOfNulls<Any>(1)
                        decodeString(202, data[16].toShort(), data[231].toInt(), unboxOut)
                        codes[i] = resultType.getMethod(unboxOut[0] as String?).invoke(converted) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Runs the decoded instruction codes through the reader's interpreter
                var next = 0
                while (true) {
                    // following is fixed before execute runs. The catch uses it to decide whether
                    // the failed step lies in the recovery range.
                    val following = next + 1
                    try {
                        when (reader.execute(codes[next])) {
                            -22 -> {
                                next = 47
                                continue
                            }
                            -21 -> {
                                // This reduces to status == 41, which jumps to step 17. Every
                                // other status jumps to step 42, the first step of the recovery
                                // range.
                                reader.execute(20)
                                val status = reader.flag
                                if (status != 9 && status == 41) {
                                    next = 17
                                    continue
                                }
                                next = 42
                                continue
                            }
                            -20 -> {
                                // Pops one object and pushes its hashCode; the !! throws for null.
                                reader.operand = 1
                                reader.execute(6)
                                reader.execute(7)
                                reader.operand = reader.result!!.hashCode()
                                reader.execute(12)
                            }
                            -19 -> {
                                // Step 4 leaves a Throwable in result, and this line throws it.
                                // From steps 42 to 46 the catch hands it back; otherwise it leaves
                                // listDevices.
                                reader.execute(4)
                                throw reader.result as Throwable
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
                                // Flag 0 from step 17 jumps to 40; any other value continues at
                                // following.
                                reader.execute(17)
                                if (reader.flag == 0) {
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
                                reader.execute(17)
                                if (reader.flag == 0) {
                                    next = 29
                                    continue
                                }
                            }
                            -12 -> {
                                reader.operand = 1
                                reader.execute(6)
                                reader.execute(16)
                                // guardResult lives in the companion object, so it keeps its value
                                // across calls and across instances.
                                guardResult = reader.flag
                            }
                            -11 -> {
                                // Pushes the shared guardSeed as an Int.
                                reader.operand = guardSeed
                                reader.execute(12)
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
                                // Pops one value and passes it to a static one-parameter method;
                                // the result is dropped.
                                reader.operand = 1
                                reader.execute(6)
                                reader.execute(7)
                                val value = reader.result
                                try {
                                    val data = byteTable!!
                                    val typeOut = arrayOfNulls<Any>(1)
                                    decodeString(209, data[208].toShort(), data[218].toInt(), typeOut)
                                    val type = Class.forName(typeOut[0] as String?)
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(238, (-data[441]).toShort(), 72, nameOut)
                                    val methodName = nameOut[0] as String?
                                    val paramOut = arrayOfNulls<Any>(1)
                                    decodeString(baseKey, data[203].toShort(), data[222].toInt(), paramOut)
                                    val paramType = Class.forName(paramOut[0] as String?)
                                    type.getMethod(methodName, paramType).invoke(null, value)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                            -7 -> {
                                reader.input = ""
                                reader.execute(1)
                            }
                            -6 -> {
                                // The unchecked cast cannot check the key or value types of the
                                // map.
                                reader.execute(4)
                                return reader.result as HashMap<String, UsbDevice>?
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
                                // Flag 0 from step 2 jumps to step 5; otherwise next = following
                                // continues at the next step.
                                reader.execute(2)
                                if (reader.flag == 0) {
                                    next = 5
                                    continue
                                }
                                next = following
                                continue
                            }
                            -2 -> {
                                // Pushes the companion's deviceList, which stays null until
                                // getDeviceList's -18 step has stored a map.
                                reader.input = deviceList
                                reader.execute(1)
                            }
                            -1 -> {
                                next = 12
                                continue
                            }
                            else -> {
                            }
                        }
                        next = following
                    } catch (e: Throwable) {
                        if (following < 43 || following > 47) {
                            throw e
                        }
                        // The throwable goes to the interpreter through input and execute(23), and
                        // execution resumes at step 41.
                        reader.input = e
                        reader.execute(23)
                        next = 41
                    }
                }
            }

            /** The string decoder of [listDevices]; it is not in the tree. */
            @JvmStatic
            private fun decodeString(first: Int, second: Short, key: Int, out: Array<Any?>): Unit =
                throw UnsupportedOperationException("hidden decoder not in the tree")

            // Decodes an encoded string: both key strings are copied and seeded, then each char of
            // cipherText is mixed with the evolving key state and the static keys; the result goes to out[0].
            @JvmStatic
            private fun decodeChars(cipherText: String?, seed: Char, shift: Int, keyB: String?, keyA: String?, out: Array<Any?>) {
                val keyAChars: CharArray? = keyA?.toCharArray()
                val keyBChars: CharArray?
                if (keyB != null) {
                    // This bookkeeping wraps at 128 and never feeds into the decoded text.
                    val step = branchCounter + 71
                    stepCounter = step % 128
                    keyBChars = keyB.toCharArray()
                } else {
                    keyBChars = null
                }
                val textChars: CharArray?
                if (cipherText != null) {
                    textChars = cipherText.toCharArray()
                    val step = stepCounter + 3
                    branchCounter = step % 128
                } else {
                    textChars = null
                }
                val reader = ReaderCursor()
                // The !! here and below mean that a null keyA, keyB or cipherText throws
                // NullPointerException.
                val length = keyAChars!!.size
                val stateA = CharArray(length)
                val length1 = keyBChars!!.size
                val stateB = CharArray(length1)
                // Both key arrays are copies, so the caller's strings stay unchanged and each call
                // starts from the same key state.
                System.arraycopy(keyAChars, 0, stateA, 0, length)
                System.arraycopy(keyBChars, 0, stateB, 0, length1)
                // The seed char is xored into stateA[0] and the shift added to stateB[2], so keyB
                // needs at least three chars. stateA[index % 4] below needs keyA to have four
                // chars once the text has four.
                stateA[0] = (stateA[0].code xor seed.code).toChar()
                // The sum is cut back to a 16-bit char, so it wraps modulo 65536.
                stateB[2] = (stateB[2].code + shift.toChar().code).toChar()
                val textLength = textChars!!.size
                val decoded = CharArray(textLength)
                reader.index = 0
                // ReaderCursor.nextKeyIndex and KernelState.targetIndex pick the read and write
                // positions from the cursor on each pass; reader.index is the output position.
                while (reader.index < textLength) {
                    val readIndex = ReaderCursor.nextKeyIndex(reader)
                    val writeIndex = KernelState.targetIndex(reader)
                    // After mixKey, stateA[writeIndex] takes reader.result; the key char is
                    // multiplied by 32718 first.
                    KernelConfigResult.mixKey(reader, stateA[reader.index % 4].code * 32718, stateB[readIndex])
                    stateB[writeIndex] = ReaderException.mixChar(stateA[writeIndex].code * 32718, stateB[readIndex])
                    stateA[writeIndex] = reader.result
                    val position = reader.index
                    val textChar = textChars[reader.index]
                    // Only stateA[writeIndex] and the text char change from one position to the
                    // next. The three key terms are the same for the whole call, and the Long
                    // result is cut to a 16-bit char.
                    decoded[position] = (stateA[writeIndex].code.toLong() xor
                            textChar.code.toLong() xor
                            (longKey xor 0xf6291192cd94d6eeUL.toLong()) xor
                            (intKey.toLong() xor 0xf6291192cd94d6eeUL.toLong()).toInt().toLong() xor
                            (charKey.code.toLong() xor 0xf6291192cd94d6eeUL.toLong()).toInt().toChar().code.toLong()
                            ).toInt().toChar()
                    reader.index++
                }
                out[0] = String(decoded)
            }

            // Decodes an encoded string from byteTable by running differences; the result goes to out[0].
            @JvmStatic
            private fun decodeBytes(offset: Int, lengthKey: Int, seed: Short, out: Array<Any?>) {
                // Each output byte is the previous one minus the next byteTable entry, starting
                // from 118 - seed. For example offset 10, lengthKey 1229 (three bytes) and seed
                // 100 give 18, then 18 - t[15], then that minus t[16].
                var value = 118 - seed
                // length = 1232 - lengthKey, so lengthKey 1231 gives one byte. A value of 1232 or
                // more gives no usable array: bytes[0] or the array size throws.
                val length = 1232 - lengthKey
                var position = offset + 4
                val table = byteTable
                val bytes = ByteArray(length)
                var written: Int
                // With no table only a one-byte result comes out, since the loop's second pass
                // dereferences table!!.
                if (table == null) {
                    value = -value + length
                    written = 0
                } else {
                    written = 0
                }
                while (true) {
                    position++
                    val next = written + 1
                    // toByte keeps the low 8 bits, so running values outside -128..127 wrap.
                    bytes[written] = value.toByte()
                    if (next == length) {
                        // each byte becomes one char with a zero high byte
                        out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                        return
                    }
                    value = -table!![position] + value
                    written = next
                }
            }
        }
    }


    /**
     * Static state shared by every DspreadReader: the encoded-strings table, its offset, the two
     * flow values that programs hand between steps, and the key of decodeString.
     */
    companion object {
        private var opaqueSeed = 0
        private var opaqueState = 1
        /**
         * Written by loadStringTable. Every decodeTableString call reads it, and the entry points
         * dereference it with !!, so it must be loaded before any reader method runs.
         */
        private var stringTable: ByteArray? = null
        /**
         * 0x71 (113) after loadStringTable. The code ors bits into it to form lengths and start
         * offsets, so for example tableOffset or 8 is 121.
         */
        private var tableOffset: Int
        /**
         * Written by steps such as -12 or -47 in every program and pushed back by their partner
         * steps, so values cross methods and readers.
         */
        private var flowResult: Int
        private var flowFlag: Int
        /**
         * Used by decodeString, both directly and xored with a fixed mask for
         * StringCipherState.prepare.
         */
        private var cipherKey: Long

        /**
         * Companion initialisers run in textual order with this block, so tableOffset is first 0
         * and then 0x71 inside loadStringTable.
         */
        init {
            tableOffset = 0
            loadStringTable()
            flowResult = 0
            flowFlag = 1
            cipherKey = 500801065697221381L
        }

        // Fills the encoded-strings buffer from its ISO-8859-1 source and sets the table offset.
        @JvmStatic
        fun loadStringTable() {
            // The table holds 2690 bytes. The highest direct index, 1677 in initService, and the
            // furthest start offset, 2366 in runSecondaryFlow, plus its 105 deltas all fall inside
            // it.
            stringTable = ByteArray(2690).apply {
                // ISO-8859-1 maps each char from 0 to 255 to one byte, so the table byte at each
                // index equals that source char's code.
                System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, this, 0, 2690)
            }
            // Set after the copy, so tableOffset changes only once stringTable holds the new
            // array.
            tableOffset = 0x71
        }

        /** The reader's coroutine scope. */
        @JvmStatic
        fun getScope(myReader: DspreadReader): CoroutineScope {
            return myReader.scope
        }

        /**
         * Reports ready, which stays false until runSecondaryFlow's -2 step sets it.
         */
        @JvmStatic
        fun isConnected(myReader: DspreadReader): Boolean {
            return myReader.ready
        }

        @JvmStatic
        fun getCardListener(reader: DspreadReader): CardListener? {
            return reader.cardListener
        }

        /** The name the power-on continuation uses for [getCardListener]. */
        @JvmStatic
        fun cardListenerOf(reader: DspreadReader?): CardListener? = reader?.cardListener

        /** The main-thread handler of the reader (read by the transceive lambda). */
        @JvmStatic
        fun accessHandle(reader: DspreadReader): Handler? = reader.handler

        /** The QPOS service session of the reader (read by the transceive lambda). */
        @JvmStatic
        fun accessSession(reader: DspreadReader): QPOSService? = reader.posService

        /** The channel that carries the card's APDU responses (read by the APDU-result continuation). */
        @JvmStatic
        fun accessApduResultHandler(reader: DspreadReader): Channel<ByteArray> = reader.responseChannel

        // Forwards the reader and flag to the shared routed entry point.
        @JvmStatic
        fun initReader(myReader: DspreadReader, reset_reader: Boolean) {
            // args[1] carries reset_reader; runSecondaryFlow reads it as a Boolean and passes 1 or
            // 0 to its interpreter.
            val args = arrayOf<Any>(myReader, reset_reader)
            // CPU time becomes k5 and the maximum heap k2, both truncated to Int. Here k1 and k3
            // are negatives of each other, while isAvailable's pair sums to 1.
            val cpuTime = Process.getElapsedCpuTime().toInt()
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            // The process id becomes op, and the value dispatch returns is not used.
            dispatch(Process.myPid(), args as Array<Any?>, -2101667892,
                maxMemory, 2101667892, Random().nextInt(), cpuTime)
        }

        // Opaque predicate on the mixed arguments picks which of the two flows runs.
        @JvmStatic
        fun dispatch(op: Int, args: Array<Any?>, k1: Int, k2: Int, k3: Int, k4: Int, k5: Int): Any? {
            // By De Morgan, lowMask is k1 and k3 and not k5; midMask is (k1 and k5) or (k3 and
            // neither k1 nor k5); highMask is (k1 and not k5) or (k3 and k5). All of these are
            // bitwise.
            val notK1 = k1.inv()
            val notK3 = k3.inv()
            val lowMask = (notK1 or notK3 or k5).inv()
            val notK5 = k5.inv()
            val midMask = (notK1 or notK5).inv() or (notK3 or k1 or k5).inv()
            val highMask = (k5 or notK1).inv() or (notK3 or notK5).inv()
            // All products and sums wrap modulo 2^32 as Int arithmetic. linear and mixed combine
            // op, the keys and the masks before being squared.
            val linear = k1 + k3 + k2 + -1255669517 * op + 533247121 * k4
            val linearSquared = linear * linear
            val mixed = k1 * -122328301 - 2132886715 + k3 * -122328301 + lowMask * 272 + midMask * 272 +
                highMask * 272 + k2 * -122328029 + op * -1196579527 + k4 * 656595923 + linearSquared * 138215424
            // Any result other than 1 runs runSecondaryFlow, and exactly 1 runs runPrimaryFlow;
            // the chosen flow's value is returned unchanged.
            if (k1 * -1895547823 - 858849280 + -1895547823 * k3 + lowMask * -204618832 + midMask * -204618832 +
                -204618832 * highMask + -2100166656 * k2 + 760610816 * op + -1057882112 * k4 +
                1344208896 * linearSquared + mixed * mixed * -833028096 != 1
            ) {
                return runSecondaryFlow(args)
            }
            return runPrimaryFlow(args)
        }

        private fun decodeString(text: String?, length: Int, out: Array<Any?>) {
            // source holds the text as a CharArray when text is non-null and stays null otherwise;
            // prepare receives it together with the requested length.
            var source: Any? = text
            val evenCheck = 2 % 2
            if (text != null) {
                val step = opaqueSeed + 89
                opaqueState = step % 128
                val stepParity = step % 2
                source = text.toCharArray()
            }
            val chars = source as CharArray?
            val state = StringCipherState()
            // prepare gets cipherKey xored with a fixed mask. The loop starts at index 4 and
            // combines each char with one of the first four chars (index % 4) before
            // StringCipher.decodeChar.
            val decoded = StringCipherState.prepare(cipherKey xor 0x2352AFCD87350586L, chars, length)
            state.index = 4
            while (state.index < decoded.size) {
                state.offset = state.index - 4
                decoded[state.index] = StringCipher.decodeChar(
                    decoded[state.index].code xor decoded[state.index % 4].code, state.offset, cipherKey
                )
                StringCipher.advance(state, state)
            }
            // The first four chars only seed the loop, so the result is the rest. decoded must
            // hold at least four chars, or the negative count makes String throw.
            val result = String(decoded, 4, decoded.size - 4)
            // opaqueSeed is never assigned after its initial 0, so nextStep is 1, which is odd,
            // and the NullPointerException below is not thrown.
            val nextStep = opaqueSeed + 1
            opaqueState = nextStep % 128
            if (nextStep % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = result
        }

        // Turns the decoded receiver into the list of interpreter codes via reflection.
        private fun parseCodes(table: ByteArray, receiver: String, separator: String): IntArray {
            // Same split-then-convert sequence that setCardListener, stop, transceive and
            // initService inline; both flows call it.
            try {
                val partsOwnerOut = arrayOfNulls<Any>(1)
                decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], partsOwnerOut)
                val partsOwner = Class.forName(partsOwnerOut[0] as String)
                val partsNameOut = arrayOfNulls<Any>(1)
                decodeTableString(table[39].toInt(), 136.toShort(), table[140], partsNameOut)
                val partsName = partsNameOut[0] as String
                val partsParamOut = arrayOfNulls<Any>(1)
                decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], partsParamOut)
                // Receiver and parameter type names come from identical arguments, so the split
                // method takes one parameter of its own class.
                val parts = partsOwner.getMethod(partsName, Class.forName(partsParamOut[0] as String))
                    .invoke(receiver, separator) as Array<*>
                val codes = IntArray(parts.size)
                // Names are decoded again for every part. A failure on any part ends the
                // conversion, so a partly filled array is never returned.
                for (index in parts.indices) {
                    val valueOwnerOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[163].toInt(), 140.toShort(), table[34], valueOwnerOut)
                    val valueOwner = Class.forName(valueOwnerOut[0] as String)
                    val factoryNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[10].toInt(), 156.toShort(), table[52], factoryNameOut)
                    val factoryName = factoryNameOut[0] as String
                    val factoryParamOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[156].toInt(), (tableOffset or 8).toShort(), table[34], factoryParamOut)
                    val boxed = valueOwner.getMethod(factoryName, Class.forName(factoryParamOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOwnerOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[163].toInt(), 140.toShort(), table[34], unboxOwnerOut)
                    val unboxOwner = Class.forName(unboxOwnerOut[0] as String)
                    val unboxNameOut = arrayOfNulls<Any>(1)
                    decodeTableString(table[13].toInt(), 162.toShort(), table[36], unboxNameOut)
                    codes[index] = unboxOwner.getMethod(unboxNameOut[0] as String).invoke(boxed) as Int
                }
                return codes
            } catch (failure: Throwable) {
                // A failure inside the invoked method arrives wrapped with the real exception as
                // its cause, and unwrapping it keeps the original error type for the caller.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }
        }

        /**
         * Runs the program for the dispatch arguments with an interpreter built from the reader
         * alone. It returns a Boolean from its -4 step, true when the condition left by step 63 is
         * nonzero, and it has no recovery range, so any exception leaves dispatch.
         */
        private fun runPrimaryFlow(args: Array<Any?>): Any? {
            val reader = args[0] as DspreadReader
            val interpreter = InternalReaderonMessageSet1WhenMappings(reader)
            val table = stringTable!!
            val seed = table[243]
            val receiverOut = arrayOfNulls<Any>(1)
            // seed - 1 is the receiver's lastIndex, so the program string has as many characters
            // as stringTable[243]'s value and is read from stringTable[1731] on.
            decodeTableString(seed - 1, 1727.toShort(), (seed - 1).toByte(), receiverOut)
            val receiver = receiverOut[0] as String
            val separatorLength = table[52].toInt()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(separatorLength, (separatorLength or 0x79).toShort(), table[243], separatorOut)
            val separator = separatorOut[0] as String
            val codes = parseCodes(table, receiver, separator)

            var pc = 0
            while (true) {
                var next = pc + 1
                // Unlisted codes leave next at pc + 1. Jump cases either set next or assign pc and
                // continue.
                when (interpreter.execute(codes[pc])) {
                    -11 -> next = 19
                    -10 -> {
                        // Condition 57 from step 23 goes to step 17; any other value goes back to
                        // step 1.
                        interpreter.execute(23)
                        next = if (interpreter.condition != 57) 1 else 17
                    }
                    -9 -> next = 20
                    -8 -> next = 22
                    -7 -> {
                        // Zero from step 35 jumps to 16; other values continue at next.
                        interpreter.execute(35)
                        if (interpreter.condition == 0) {
                            next = 16
                        }
                    }
                    -6 -> {
                        // One Int is read back and stored in the companion's flowResult.
                        interpreter.intArgument = 1
                        interpreter.execute(3)
                        interpreter.execute(8)
                        flowResult = interpreter.condition
                    }
                    -5 -> {
                        // Pushes the shared flowFlag for the program to read.
                        interpreter.intArgument = flowFlag
                        interpreter.execute(13)
                    }
                    -4 -> {
                        // Step 63 sets the condition, and the flow ends here with it as a Boolean.
                        interpreter.execute(63)
                        return interpreter.condition != 0
                    }
                    -3 -> {
                        pc = 8
                        continue
                    }
                    -2 -> {
                        pc = 6
                        continue
                    }
                    -1 -> {
                        pc = 3
                        continue
                    }
                }
                pc = next
            }
        }

        /**
         * Runs the program with an interpreter built from the reader and the reset flag as 1 or 0,
         * and returns null at its -5 step; its -2 step is the only writer of the reader's ready
         * field.
         */
        private fun runSecondaryFlow(args: Array<Any?>): Any? {
            val reader = args[0] as DspreadReader
            // args[1] is the reset flag that initReader packs; true becomes 1 and false 0.
            val flag = if (args[1] as Boolean) 1 else 0
            val interpreter = InternalReaderonMessageSet1WhenMappings(reader, flag)
            val table = stringTable!!
            val receiverSeed = (table[243] - 1).toByte()
            val receiverOut = arrayOfNulls<Any>(1)
            // lastIndex 105 gives a 106-character program string, read from stringTable[2366] on.
            decodeTableString(105, 2362.toShort(), receiverSeed, receiverOut)
            val receiver = receiverOut[0] as String
            val separatorLength = table[52].toInt()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeTableString(separatorLength, (separatorLength or 0x79).toShort(), table[243], separatorOut)
            val separator = separatorOut[0] as String
            val codes = parseCodes(table, receiver, separator)

            var pc = 0
            while (true) {
                // next is fixed before execute runs, so the catch checks the step that failed.
                val next = pc + 1
                try {
                    when (interpreter.execute(codes[pc])) {
                        -14 -> {
                            pc = 29
                            continue
                        }
                        -13 -> {
                            // pc is set to 23 first. Step 23 then sets the condition, and any
                            // value other than 48 changes the target to 1.
                            pc = 23
                            interpreter.execute(23)
                            if (interpreter.condition != 48) {
                                pc = 1
                            }
                            continue
                        }
                        -12 -> {
                            // Pops one value and pushes its hashCode as an Int through
                            // execute(13).
                            interpreter.intArgument = 1
                            interpreter.execute(3)
                            interpreter.execute(4)
                            interpreter.intArgument = interpreter.register.hashCode()
                            interpreter.execute(13)
                        }
                        -11 -> {
                            // Throws the Throwable left by step 11; inside steps 24 to 28 the
                            // catch below takes it back and resumes at step 22.
                            interpreter.execute(11)
                            throw interpreter.register as Throwable
                        }
                        -10 -> {
                            pc = 30
                            continue
                        }
                        -9 -> {
                            pc = 32
                            continue
                        }
                        -8 -> {
                            // Zero from step 35 jumps to 21; other values continue at next.
                            interpreter.execute(35)
                            pc = if (interpreter.condition == 0) 21 else next
                            continue
                        }
                        -7 -> {
                            // One Int is saved in the shared flowResult.
                            interpreter.intArgument = 1
                            interpreter.execute(3)
                            interpreter.execute(8)
                            flowResult = interpreter.condition
                        }
                        -6 -> {
                            interpreter.intArgument = flowFlag
                            interpreter.execute(13)
                        }
                        -5 -> return null
                        -4 -> {
                            pc = 11
                            continue
                        }
                        -3 -> {
                            pc = 9
                            continue
                        }
                        -2 -> {
                            // Pops the reader and an Int: a nonzero value sets ready to true and
                            // zero sets it to false.
                            interpreter.intArgument = 2
                            interpreter.execute(3)
                            interpreter.execute(4)
                            val target = interpreter.register as DspreadReader
                            interpreter.execute(8)
                            target.ready = interpreter.condition != 0
                        }
                        -1 -> {
                            pc = 5
                            continue
                        }
                    }
                } catch (failure: Throwable) {
                    // Failures at steps 24..28 are handed back to the interpreter; others propagate.
                    if (next < 25 || next > 29) {
                        throw failure
                    }
                    // The throwable is passed in through input and execute(26), then execution
                    // restarts at step 22.
                    interpreter.input = failure
                    interpreter.execute(26)
                    pc = 22
                    continue
                }
                pc = next
            }
        }

        /**
         * Decodes lastIndex + 1 bytes into a string. The first byte is 118 - seed, and each later
         * byte is the previous one minus the next stringTable entry, starting at stringTable[start
         * + 4]. For example lastIndex 2, start 10 and seed 100 give 18, then 18 - t[14], then that
         * minus t[15]. Every byte is widened to a char from 0 to 255 and written to out[0].
         */
        private fun decodeTableString(lastIndex: Int, start: Short, seed: Byte, out: Array<Any?>) {
            val table = stringTable
            var value = start + 4
            val bytes = ByteArray(lastIndex + 1)
            var delta = 118 - seed
            var position: Int
            var count: Int
            var finished = false
            // Without a table only lastIndex 0 avoids table!! in the loop; the single byte is then
            // start + 4 minus (118 - seed).
            if (table == null) {
                count = 0
                position = value
            } else {
                position = value
                value = delta
                bytes[0] = value.toByte()
                count = 1
                // lastIndex 0 stops after the first byte without reading the table.
                if (lastIndex == 0) {
                    finished = true
                } else {
                    delta = table[position].toInt()
                }
            }
            while (!finished) {
                value -= delta
                position++
                val slot = count
                // toByte keeps the low 8 bits, so the running difference wraps.
                bytes[slot] = value.toByte()
                count = slot + 1
                if (slot == lastIndex) {
                    break
                }
                delta = table!![position].toInt()
            }
            // Each byte becomes one char with a zero high byte.
            out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
        }
    }
}
