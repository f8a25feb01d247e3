/*
 * Adapts a POICardManager, obtained in the constructor, to the NfcReader interface, running each
 * operation as a small integer program. Each method decodes its program text and a shared
 * separator from byteTable with decodeChunk. It splits the text and turns each part into an Int
 * through reflection, then feeds the numbers one at a time to a new
 * InternalReaderonMessageSet1WhenMappings instance. Negative results from execute are handled in a
 * when block as jumps, reflective calls, field reads or returns. The companion's init fills
 * byteTable and keyOffset, and savedStateA and savedStateB carry values between programs and
 * instances.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import cipher.text.digraph.DigraphState
import cipher.text.digraph.InternalReader
import com.pos.sdk.cardreader.POICardManager
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation

/**
 * NFC reader backed by the Kozen [POICardManager].
 */
class KozenReader : NfcReader {
    /**
     * Written only by the -2 branch of setCardListener's program and read only by the -2 branch of
     * getCardListener's program. It stays null until a program stores a listener, and storing a
     * null register clears it again.
     */
    private var cardListener: CardListener? = null
    /**
     * Written by runSequenceOne, runSequenceTwo and setPolling from the handler's condition, where
     * nonzero becomes true. isPolling's program reads it back, turning it into 1 or 0 through
     * intArgument.
     */
    private var polling = false
    /**
     * Assigned once in the constructor from decodeString's output. It is interned, so equal tags
     * from different instances refer to a single String object.
     */
    @JvmField
    var tag: String
    /**
     * The programs of transceive, runSequenceTwo and getCardManager reach this manager through a
     * branch that pushes it to the handler with execute(1). No code reassigns it after the
     * constructor.
     */
    private val cardManager: POICardManager
    /**
     * Parent of scope. The -2 branch of runSequenceTwo pushes it to the handler.
     */
    private val job: CompletableJob
    /**
     * Combines the IO dispatcher with job. The -3 branch of runSequenceOne pushes it to the
     * handler, next to the coroutine object that its -4 branch builds.
     */
    private val scope: CoroutineScope

    constructor(context: Context) {
        val minVolume = AudioTrack.getMinVolume()
        // The shift is 120 minus the sign of the minimum track volume. A minimum of 0.0 gives 120,
        // a positive minimum gives 119 and a negative one gives 121, and all three fit in a Byte.
        val shift = (120 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
        val uptimeMillis = SystemClock.uptimeMillis()
        // The length is 10 plus the sign of the uptime. The usual positive uptime gives 11
        // characters, and an uptime of exactly 0 gives 10.
        val length = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 10
        val out = arrayOfNulls<Any>(1)
        decodeString("", shift, length, out)
        // decodeString always stores a String in slot 0 of the one-element array, so the cast
        // holds. intern makes the stored tag the canonical instance of that text.
        tag = (out[0] as String).intern()
        // The context passed to the constructor goes straight to getDefault. The returned manager
        // is kept in a val for the life of the reader.
        val manager = POICardManager.getDefault(context)
        cardManager = manager
        job = Job()
        // Adding job to the context makes it the parent of every coroutine started in scope, so
        // cancelling job cancels them as well.
        scope = CoroutineScope(Dispatchers.IO + job)
    }

    /**
     * Runs the program decoded with key table[149], giving the handler this reader and the
     * activity. Its -2 branch reads two values from the handler. It checks by cast that the first
     * is an NfcReader and passes the second, as an Activity, to the interface's default initialize
     * through super.
     */
    override fun initialize(activity: Activity) {
        val handler = InternalReaderonMessageSet1WhenMappings(this, activity)
        // byteTable is non-null only after initTable has run in the companion's init. If that copy
        // failed, the assertion throws here before any decoding starts.
        val table = byteTable!!
        val programKey = table[149]
        val programOut = arrayOfNulls<Any>(1)
        // decodeChunk returns initialIndex + 1 characters. With keyOffset 48, the length argument
        // is 48 OR 0x80 = 176, so the program text has 177 characters. Its table reads start at
        // 2099 minus (table[149] OR 0x23a).
        decodeChunk(programKey, programKey.toInt() or 0x23a, keyOffset or 0x80, programOut)
        val program = programOut[0] as String
        val separatorKey = table[38]
        val separatorOut = arrayOfNulls<Any>(1)
        // Every method decodes the separator with these same arguments, so all programs share one
        // separator. Its length is table[38] plus one.
        decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
        val separator = separatorOut[0] as String
        // The program is a separated list of numbers, read back through reflection.
        val opcodes = try {
            // The owner class and the parameter type are decoded with identical arguments
            // (table[488], 1668, table[469]), so they resolve to the same class. The split method
            // is looked up on that class and invoked on program.
            val ownerOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
            val paramOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
            // getMethod matches a public method by name and exact parameter type. invoke runs it
            // on program with separator as its only argument, and the array it returns has one
            // element per number.
            val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                .invoke(program, separator) as Array<*>
            // Each part goes through two reflective steps. A static method of boxClass turns the
            // part into a boxed value, and a no-argument method on that value returns the Int. All
            // five names are decoded again for every element, so a program of n numbers costs 5n
            // decodeChunk calls on top of the split.
            IntArray(parts.size) { index ->
                val boxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                val boxClass = Class.forName(boxOut[0] as String)
                val parseOut = arrayOfNulls<Any>(1)
                decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                val argOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                    .invoke(null, parts[index])
                val unboxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                val unboxClass = Class.forName(unboxOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
            }
        } catch (e: Throwable) {
            // invoke wraps a target method's exception in InvocationTargetException. Rethrowing
            // the cause surfaces the original failure, and an exception without a cause, such as a
            // missing class or method, is rethrown as it is.
            throw e.cause ?: e
        }
        // Each step passes opcodes[position] to execute. Results that have no branch fall through
        // to position = next, and negative results with a branch either jump with continue or act
        // on values the handler holds. The loop is left only by return or by an exception that the
        // catch does not absorb.
        var position = 0
        while (true) {
            // next is a var here because the -16 branch overwrites it with 10 before falling
            // through to the shared position update.
            var next = position + 1
            try {
                when (handler.execute(opcodes[position])) {
                    -19 -> { position = 51; continue }
                    -18 -> {
                        handler.execute(33)
                        val result = handler.condition
                        // After execute(33), a condition of 83 jumps to 1 and every other value
                        // jumps to 40.
                        position = 40
                        if (result != 0 && result == 83) {
                            position = 1
                        }
                        continue
                    }
                    -17 -> { position = 46; continue }
                    -16 -> {
                        handler.execute(33)
                        val result = handler.condition
                        // A condition of 30 jumps to 24. Any other value falls through and,
                        // because next was replaced, continues at 10 rather than at the following
                        // opcode.
                        next = 10
                        if (result != 15 && result == 30) {
                            position = 24
                            continue
                        }
                    }
                    -15 -> {
                        // intArgument is set to the number of values read afterwards. execute(3)
                        // comes first, then each execute(4) leaves one value in register. Here the
                        // single value's hashCode goes back in through intArgument and execute(8).
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        handler.intArgument = handler.register!!.hashCode()
                        handler.execute(8)
                    }
                    -14 -> { position = 52; continue }
                    -13 -> { position = 54; continue }
                    -12 -> {
                        // execute(50) sets the condition. Zero jumps to 38, and nonzero continues
                        // with the next opcode.
                        handler.execute(50)
                        if (handler.condition == 0) {
                            position = 38
                            continue
                        }
                    }
                    -11 -> {
                        // execute(19) leaves a Throwable in register, which is thrown. The catch
                        // below can feed it back into the program if the current position lies in
                        // one of its ranges.
                        handler.execute(19)
                        throw handler.register as Throwable
                    }
                    -10 -> { position = 47; continue }
                    -9 -> { position = 49; continue }
                    -8 -> {
                        handler.execute(50)
                        if (handler.condition == 0) {
                            position = 22
                            continue
                        }
                    }
                    -7 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        // This program stores the value read through execute(23) in the shared
                        // savedStateA. Programs of other methods and instances later load it into
                        // intArgument.
                        savedStateA = handler.condition
                    }
                    -6 -> {
                        // Loads savedStateB, which every instance shares, into intArgument for
                        // execute(8).
                        handler.intArgument = savedStateB
                        handler.execute(8)
                    }
                    -5 -> return
                    -4 -> { position = 28; continue }
                    -3 -> { position = 12; continue }
                    -2 -> {
                        // Two values follow: the first is checked by cast to be an NfcReader and
                        // the second is cast to Activity. If either value has the wrong type, a
                        // ClassCastException goes to the catch below.
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        handler.register as NfcReader
                        handler.execute(4)
                        super.initialize(handler.register as Activity)
                    }
                    -1 -> { position = 5; continue }
                }
                // Reached by every result that no branch handles with continue or return,
                // non-negative ones included.
                position = next
            } catch (e: Throwable) {
                // Exceptions are routed by position. When next is 25 to 28 the program resumes at
                // 23, when it is 42 to 46 it resumes at 39, and otherwise the exception leaves
                // initialize. For example, a failure while running opcodes[26] has next 27 and
                // resumes at 23. Before the jump, the exception is handed to the handler through
                // input and execute(38).
                if (next in 25..28) {
                    position = 23
                } else {
                    if (next < 42 || next > 46) {
                        throw e
                    }
                    position = 39
                }
                handler.input = e
                handler.execute(38)
            }
        }
    }

    /**
     * Same interpreter, with this reader and cardListener as handler arguments. Its -2 branch
     * reads two values, casts the first to KozenReader and stores the second as that reader's
     * cardListener.
     */
    override fun setCardListener(cardListener: CardListener) {
        val handler = InternalReaderonMessageSet1WhenMappings(this, cardListener)
        val table = byteTable!!
        val programKey = table[149]
        val programOut = arrayOfNulls<Any>(1)
        // The method value 664 starts the table reads at 2099 - 664 = 1435. initialIndex 93 yields
        // a program of 94 characters.
        decodeChunk(programKey, 664, 93, programOut)
        val program = programOut[0] as String
        val separatorKey = table[38]
        val separatorOut = arrayOfNulls<Any>(1)
        decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
        val separator = separatorOut[0] as String
        // The split and number conversion use the same decodeChunk arguments as initialize, so
        // only the program text differs between the two methods.
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
            val paramOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
            val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                .invoke(program, separator) as Array<*>
            IntArray(parts.size) { index ->
                val boxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                val boxClass = Class.forName(boxOut[0] as String)
                val parseOut = arrayOfNulls<Any>(1)
                decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                val argOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                    .invoke(null, parts[index])
                val unboxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                val unboxClass = Class.forName(unboxOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
            }
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var position = 0
        while (true) {
            // next is a val here because no branch of this program rewrites it. Conditional jumps
            // assign position directly.
            val next = position + 1
            try {
                when (handler.execute(opcodes[position])) {
                    -14 -> { position = 26; continue }
                    -13 -> {
                        // After execute(33), a condition of 1 jumps to 1 and every other value
                        // jumps to 19.
                        handler.execute(33)
                        if (handler.condition != 1) {
                            position = 19
                            continue
                        }
                        position = 1
                        continue
                    }
                    -12 -> {
                        // Reads one value and passes its hashCode through intArgument to
                        // execute(8). A null register makes the non-null assertion throw into the
                        // catch.
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        handler.intArgument = handler.register!!.hashCode()
                        handler.execute(8)
                    }
                    -11 -> {
                        // The Throwable that execute(19) leaves in register is thrown. It is
                        // handled only when next lies in 22 to 26.
                        handler.execute(19)
                        throw handler.register as Throwable
                    }
                    -10 -> { position = 27; continue }
                    -9 -> { position = 29; continue }
                    -8 -> {
                        // execute(50) then a zero condition jumps to 17. Otherwise the program
                        // continues in order.
                        handler.execute(50)
                        if (handler.condition == 0) {
                            position = 17
                            continue
                        }
                    }
                    -7 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        // This program writes savedStateA from execute(23), like initialize.
                        savedStateA = handler.condition
                    }
                    -6 -> {
                        // Loads the shared savedStateB into intArgument for execute(8).
                        handler.intArgument = savedStateB
                        handler.execute(8)
                    }
                    -5 -> return
                    -4 -> { position = 10; continue }
                    -3 -> { position = 8; continue }
                    -2 -> {
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        // The first value must be a KozenReader, otherwise the cast throws. The
                        // exception goes to the catch, which handles it only for next 22 to 26.
                        val reader = handler.register as KozenReader
                        handler.execute(4)
                        // The nullable cast lets the program store null, which clears the listener
                        // that getCardListener would return.
                        reader.cardListener = handler.register as CardListener?
                    }
                    -1 -> { position = 5; continue }
                }
                position = next
            } catch (e: Throwable) {
                // Only failures with next from 22 to 26 are handled. The exception goes to the
                // handler through input and execute(38), and the program resumes at 18. All other
                // failures leave setCardListener.
                if (next < 22 || next > 26) {
                    throw e
                }
                handler.input = e
                handler.execute(38)
                position = 18
            }
        }
    }

    /**
     * Runs a 138-character program with only this reader as handler argument. The result is true
     * unless the -4 branch sees a zero condition after execute(55).
     */
    override fun isAvailable(): Boolean {
        val handler = InternalReaderonMessageSet1WhenMappings(this)
        val table = byteTable!!
        val programKey = table[149]
        // Starts true and is changed only in the -4 branch, just before being returned.
        var available = true
        val programOut = arrayOfNulls<Any>(1)
        // The method argument is table[149] OR 0x320, and initialIndex 137 gives 138 characters.
        decodeChunk(programKey, programKey.toInt() or 0x320, 137, programOut)
        val program = programOut[0] as String
        val separatorKey = table[38]
        val separatorOut = arrayOfNulls<Any>(1)
        decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
        val separator = separatorOut[0] as String
        // Same split and conversion steps as the other methods. A failure in any of these
        // reflective calls leaves isAvailable before the interpreter starts.
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
            val paramOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
            val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                .invoke(program, separator) as Array<*>
            IntArray(parts.size) { index ->
                val boxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                val boxClass = Class.forName(boxOut[0] as String)
                val parseOut = arrayOfNulls<Any>(1)
                decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                val argOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                    .invoke(null, parts[index])
                val unboxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                val unboxClass = Class.forName(unboxOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
            }
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // No branch rewrites next, so every handled condition sets position and continues.
        var position = 0
        while (true) {
            val next = position + 1
            try {
                when (handler.execute(opcodes[position])) {
                    -17 -> { position = 38; continue }
                    -16 -> {
                        handler.execute(33)
                        val result = handler.condition
                        // After execute(33), a condition of 75 jumps to 31 and any other value
                        // jumps to 1.
                        if (result != 7 && result == 75) {
                            position = 31
                            continue
                        }
                        position = 1
                        continue
                    }
                    -15 -> { position = 33; continue }
                    -14 -> {
                        handler.execute(33)
                        // After execute(33), a nonzero condition jumps to 7 and zero jumps to 18.
                        if (handler.condition != 0) {
                            position = 7
                            continue
                        }
                        position = 18
                        continue
                    }
                    -13 -> { position = 39; continue }
                    -12 -> { position = 41; continue }
                    -11 -> {
                        // execute(50) then a zero condition jumps to 30.
                        handler.execute(50)
                        if (handler.condition == 0) {
                            position = 30
                            continue
                        }
                    }
                    -10 -> {
                        // Throws the Throwable from register. It is absorbed only when next lies
                        // in 19 to 22.
                        handler.execute(19)
                        throw handler.register as Throwable
                    }
                    -9 -> { position = 34; continue }
                    -8 -> { position = 36; continue }
                    -7 -> {
                        // execute(50) then a zero condition jumps to 16.
                        handler.execute(50)
                        if (handler.condition == 0) {
                            position = 16
                            continue
                        }
                    }
                    -6 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        // Stores the execute(23) value in the shared savedStateA.
                        savedStateA = handler.condition
                    }
                    -5 -> {
                        // Reads savedStateB back into intArgument for execute(8).
                        handler.intArgument = savedStateB
                        handler.execute(8)
                    }
                    -4 -> {
                        // The only exit of this program. A zero condition after execute(55) gives
                        // false, and every other value gives true.
                        handler.execute(55)
                        if (handler.condition == 0) {
                            available = false
                        }
                        return available
                    }
                    -3 -> { position = 22; continue }
                    -2 -> { position = 9; continue }
                    -1 -> { position = 3; continue }
                }
                position = next
            } catch (e: Throwable) {
                // Handles failures with next 19 to 22 by passing the exception to the handler and
                // resuming at 17. Anything else propagates to the caller.
                if (next < 19 || next > 22) {
                    throw e
                }
                handler.input = e
                handler.execute(38)
                position = 17
            }
        }
    }

    /**
     * Packs this reader and the activity for dispatch. The four seeds come from CPU time, the heap
     * limit, the realtime clock and the thread count, and toInt keeps only the low 32 bits of each
     * Long. The selector pair 1968735110 and -1968735110 is fixed and sums to 0.
     */
    override fun stop(activity: Activity) {
        val args = arrayOf<Any?>(this, activity)
        val realtime = SystemClock.elapsedRealtime().toInt()
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        dispatch(Process.getElapsedCpuTime().toInt(), maxMemory, realtime, Thread.activeCount(), 1968735110,
            -1968735110, args)
    }

    /**
     * Works like stop, with seeds from two realtime reads, CPU time and uptime. The fixed selector
     * pair -2086792229 and 2086792230 sums to 1. The packed array always has the reader first and
     * the activity second, as the sequences expect.
     */
    override fun start(activity: Activity) {
        val args = arrayOf<Any?>(this, activity)
        val realtime = SystemClock.elapsedRealtime().toInt()
        val cpuTime = Process.getElapsedCpuTime().toInt()
        dispatch(SystemClock.elapsedRealtime().toInt(), cpuTime, realtime, SystemClock.uptimeMillis().toInt(),
            -2086792229, 2086792230, args)
    }

    /**
     * Runs a 428-character program with this reader and cmd as handler arguments. It returns the
     * ByteArray in register when the program reaches -22. Branches resolve classes and methods by
     * decoded names: a static call taking two byte arrays (-19), two discarded static two-argument
     * calls (-17, -3), an Int getter (-12), a field read (-8), a four-argument instance call
     * returning Int (-7), a no-argument call (-6), a no-argument constructor (-4) and the reader's
     * cardManager (-5).
     */
    override fun transceive(cmd: ByteArray): ByteArray {
        val handler = InternalReaderonMessageSet1WhenMappings(this, cmd)
        val table = byteTable!!
        val programKey = table[149]
        val programOut = arrayOfNulls<Any>(1)
        // Table reads start at 2099 minus (table[149] OR 0x82e), and initialIndex 427 gives 428
        // characters.
        decodeChunk(programKey, programKey.toInt() or 0x82e, 427, programOut)
        val program = programOut[0] as String
        val separatorKey = table[38]
        val separatorOut = arrayOfNulls<Any>(1)
        decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
        val separator = separatorOut[0] as String
        // Same reflective split as every other method. Failures are unwrapped to their cause
        // before leaving transceive.
        val opcodes = try {
            val ownerOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
            val ownerClass = Class.forName(ownerOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
            val paramOut = arrayOfNulls<Any>(1)
            decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
            val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                .invoke(program, separator) as Array<*>
            IntArray(parts.size) { index ->
                val boxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                val boxClass = Class.forName(boxOut[0] as String)
                val parseOut = arrayOfNulls<Any>(1)
                decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                val argOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                    .invoke(null, parts[index])
                val unboxOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                val unboxClass = Class.forName(unboxOut[0] as String)
                val valueOut = arrayOfNulls<Any>(1)
                decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
            }
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        var position = 0
        while (true) {
            // next is a var because the catch rewrites it. position = next sits after the try, so
            // the normal path and the handled-exception path share one update.
            var next = position + 1
            try {
                val op = handler.execute(opcodes[position])
                // The class object for a byte array, used as a parameter type in the -19 and -7
                // method lookups.
                val byteArrayClass = ByteArray::class.java
                when (op) {
                    -41 -> { position = 125; continue }
                    -40 -> {
                        // After execute(33), a condition of 26 jumps to 107 and any other value
                        // jumps to 29.
                        handler.execute(33)
                        if (handler.condition != 26) {
                            position = 29
                            continue
                        }
                        position = 107
                        continue
                    }
                    -39 -> { position = 120; continue }
                    -38 -> {
                        // After execute(33), a nonzero condition jumps to 86 and zero jumps to 18.
                        handler.execute(33)
                        if (handler.condition != 0) {
                            position = 86
                            continue
                        }
                        position = 18
                        continue
                    }
                    -37 -> { position = 115; continue }
                    -36 -> {
                        // After execute(33), a nonzero condition jumps to 35 and zero jumps to 95.
                        handler.execute(33)
                        if (handler.condition != 0) {
                            position = 35
                            continue
                        }
                        position = 95
                        continue
                    }
                    -35 -> { position = 126; continue }
                    -34 -> { position = 128; continue }
                    -33 -> {
                        // This and the -29 and -25 branches test execute(24). A zero condition
                        // jumps to 105, 84 or 70 respectively.
                        handler.execute(24)
                        if (handler.condition == 0) {
                            position = 105
                            continue
                        }
                    }
                    -32 -> {
                        // One value's hashCode goes through intArgument to execute(8). The
                        // non-null assertion throws on a null register.
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        handler.intArgument = handler.register!!.hashCode()
                        handler.execute(8)
                    }
                    -31 -> { position = 121; continue }
                    -30 -> { position = 123; continue }
                    -29 -> {
                        handler.execute(24)
                        if (handler.condition == 0) {
                            position = 84
                            continue
                        }
                    }
                    -28 -> {
                        // Throws the register's Throwable. It is absorbed only if next falls in
                        // one of the three ranges of the catch.
                        handler.execute(19)
                        throw handler.register as Throwable
                    }
                    -27 -> { position = 58; continue }
                    -26 -> { position = 72; continue }
                    -25 -> {
                        handler.execute(24)
                        if (handler.condition == 0) {
                            position = 70
                            continue
                        }
                    }
                    -24 -> {
                        // This program reverses the pair used in initialize: -24 stores the
                        // execute(23) value in savedStateB, and -23 reads savedStateA.
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        savedStateB = handler.condition
                    }
                    -23 -> {
                        handler.intArgument = savedStateA
                        handler.execute(8)
                    }
                    -22 -> {
                        // The only exit that returns data. register must hold a ByteArray, or the
                        // cast throws into the catch.
                        handler.execute(19)
                        return handler.register as ByteArray
                    }
                    -21 -> { position = 1; continue }
                    -20 -> { position = 56; continue }
                    -19 -> {
                        // Reads two values that may be null and passes them unchanged to a static
                        // method with two byte-array parameters. Its result is pushed to the
                        // handler.
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        val first = handler.register as ByteArray?
                        handler.execute(4)
                        val second = handler.register as ByteArray?
                        val combined = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            // The length argument is the negation of table[2]. decodeChunk needs
                            // initialIndex of at least 0 to write its first byte, so table[2] must
                            // be zero or negative.
                            decodeChunk(table[484], 1390, -table[2], ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameKey = table[549]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(nameKey, nameKey.toInt() or 0x510, table[39].toInt(), nameOut)
                            ownerClass.getMethod(nameOut[0] as String, byteArrayClass, byteArrayClass)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Handing a result to input and running execute(1) is the push step that
                        // follows every branch producing a value.
                        handler.input = combined
                        handler.execute(1)
                    }
                    -18 -> { position = 60; continue }
                    -17 -> {
                        // This branch and -3 resolve the same owner class and the same two
                        // parameter types, but decode different method names. Both discard
                        // whatever the call returns.
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        val first = handler.register
                        handler.execute(4)
                        val second = handler.register
                        try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1620, table[474].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1416, -table[2], nameOut)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[488], 1571, table[469].toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[488], 1668, table[469].toInt(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(nameOut[0] as String, firstType, secondType)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -16 -> { position = 116; continue }
                    -15 -> { position = 118; continue }
                    -14 -> {
                        // execute(11) then a zero condition jumps to 28. The -9 branch does the
                        // same with target 17.
                        handler.execute(11)
                        if (handler.condition == 0) {
                            position = 28
                            continue
                        }
                    }
                    -13 -> { position = 52; continue }
                    -12 -> {
                        // Reads one target and calls a no-argument method on it that returns an
                        // Int. The -8 branch of runSequenceTwo decodes the same owner and name
                        // arguments.
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        val value = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1475, table[733].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1420, table[5].toInt(), nameOut)
                            ownerClass.getMethod(nameOut[0] as String).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The Int result goes back in through intArgument and execute(8), the
                        // route used for every int value.
                        handler.intArgument = value
                        handler.execute(8)
                    }
                    -11 -> { position = 24; continue }
                    -10 -> { position = 77; continue }
                    -9 -> {
                        handler.execute(11)
                        if (handler.condition == 0) {
                            position = 17
                            continue
                        }
                    }
                    -8 -> {
                        // Reads a public field from the target. The owner class is decoded with
                        // the same arguments as the -7 parameter types and the class built by -4.
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        val ownerOut = arrayOfNulls<Any>(1)
                        decodeChunk((keyOffset or 7).toByte(), 1556, table[474].toInt(), ownerOut)
                        val ownerClass = Class.forName(ownerOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk((-table[583]).toByte(), 1425, table[7].toInt(), nameOut)
                        // getField finds public fields only. The value read is pushed through
                        // input and execute(1).
                        handler.input = ownerClass.getField(nameOut[0] as String).get(target)
                        handler.execute(1)
                    }
                    -7 -> {
                        // Four values follow: a target, a nullable byte array and two more
                        // objects. Their order matches the target method's parameters: a byte
                        // array, then two parameters of the class decoded for -8 and -4.
                        handler.intArgument = 4
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        handler.execute(4)
                        val data = handler.register as ByteArray?
                        handler.execute(4)
                        val second = handler.register
                        handler.execute(4)
                        val third = handler.register
                        val value = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1475, table[733].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk((-table[554]).toByte(), 1436, table[42].toInt(), nameOut)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1556, table[474].toInt(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            val thirdTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1556, table[474].toInt(), thirdTypeOut)
                            val thirdType = Class.forName(thirdTypeOut[0] as String)
                            // The instance method is invoked on target, and its Int result is
                            // returned to the handler through intArgument and execute(8).
                            ownerClass.getMethod(nameOut[0] as String, byteArrayClass, secondType, thirdType)
                                .invoke(target, data, second, third) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        handler.intArgument = value
                        handler.execute(8)
                    }
                    -6 -> {
                        // Calls a no-argument method on one value and pushes whatever it returns,
                        // null included. runSequenceTwo's -6 branch decodes the same names.
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        val result = try {
                            // With keyOffset 48 the key is 48 OR 7 = 55, the method is 55 OR 0x5c0
                            // = 1527, and the length argument is 1527 AND 0x2c = 36, giving a
                            // 37-character class name.
                            val ownerKey = (keyOffset or 7).toByte()
                            val ownerShift = ownerKey.toInt() or 0x5c0
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk(ownerKey, ownerShift, ownerShift and 0x2c, ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[1005], 1491, table[0].toInt(), nameOut)
                            ownerClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        handler.input = result
                        handler.execute(1)
                    }
                    -5 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        handler.input = (handler.register as KozenReader).cardManager
                        handler.execute(1)
                    }
                    -4 -> {
                        // Builds a new instance through the class's no-argument constructor. An
                        // exception thrown by the constructor surfaces through e.cause.
                        val created = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1556, table[474].toInt(), ownerOut)
                            Class.forName(ownerOut[0] as String).getDeclaredConstructor().newInstance()
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        handler.input = created
                        handler.execute(1)
                    }
                    -3 -> {
                        // Two values go to a static method that has the same owner and parameter
                        // types as -17 but a name decoded with key OR 0x600. The result is not
                        // kept.
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        val first = handler.register
                        handler.execute(4)
                        val second = handler.register
                        try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1620, table[474].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameKey = (keyOffset or 7).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(nameKey, nameKey.toInt() or 0x600, table[433].toInt(), nameOut)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[488], 1571, table[469].toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[488], 1668, table[469].toInt(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            ownerClass.getMethod(nameOut[0] as String, firstType, secondType)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        handler.input = ""
                        handler.execute(1)
                    }
                    -1 -> { position = 47; continue }
                }
            } catch (e: Throwable) {
                // When next is 73 to 77 the program resumes at 71, when it is 91 to 95 at 85, and
                // when it is 112 to 115 at 106. Outside those ranges the exception leaves
                // transceive. For example, a failure at position 92 has next 93 and continues at
                // 85 after the exception has passed through input and execute(38).
                if (next in 73..77) {
                    next = 71
                } else if (next in 91..95) {
                    next = 85
                } else {
                    if (next < 112 || next > 115) {
                        throw e
                    }
                    next = 106
                }
                handler.input = e
                handler.execute(38)
            }
            // Branches that jump use continue and skip this update. Branches that fall through,
            // and the catch, arrive here with next.
            position = next
        }
    }

    /**
     * Holds the state that all instances share: the decode table, the key offset, two counters
     * that decodeString updates, and the two saved values passed between programs.
     */
    companion object {
        /**
         * Only decodeString changes these two counters. Each update takes a sum modulo 128, so
         * from non-negative starting values they stay within 0 to 127.
         */
        private var stateCounterA: Int = 0
        private var stateCounterB: Int = 1
        /**
         * Filled by initTable with 2194 bytes. decodeChunk reads from index 2099 - method onward,
         * and many calls take their key or length from fixed slots of this array.
         */
        private var byteTable: ByteArray? = null
        /**
         * Set to 48 by initTable. It is combined by OR into many method and length arguments, for
         * example 48 OR 7 = 55 as a key.
         */
        private var keyOffset: Int = 0

        /**
         * Runs when the class is first initialized. The native library is loaded first, then
         * initTable fills the table, so no method can run before both steps have completed.
         */
        init {
            System.loadLibrary("")
            initTable()
        }

        /**
         * Shared by all instances. Programs copy a condition into one of these through execute(23)
         * and load one into intArgument before execute(8). getCardListener and getCardManager each
         * write both values, and the other methods write one.
         */
        private var savedStateA: Int = 0
        private var savedStateB: Int = 1
        /**
         * decodeString maps every entry through InternalReader.mapChar. It then indexes the mapped
         * copy at a row times the key code plus a column.
         */
        private val charTable: CharArray = charArrayOf()
        /**
         * After mapping through InternalReader.mapChar, its code is the row width used by
         * decodeString for index arithmetic and modulo steps.
         */
        private val charKey: Char = '\u5fc7'

        @JvmStatic
        external fun h(first: Any, second: Any)

        /**
         * Chooses one of the two sequences with a test over all six ints and passes args through
         * unchanged. It returns what the chosen sequence returns, which is null at their return
         * exits. Every product wraps in 32-bit Int arithmetic, so the choice depends on exact
         * overflow behaviour, and widening to Long would change the outcome.
         */
        @JvmStatic
        fun dispatch(
            seedA: Int,
            seedB: Int,
            seedC: Int,
            seedD: Int,
            selectorLow: Int,
            selectorHigh: Int,
            args: Array<Any?>
        ): Any? {
            // mixA, mixB and mixC are bitwise combinations of the two selectors and seedC, where
            // inv is bitwise NOT. They enter both blend and the final test with fixed
            // coefficients.
            val notHigh = selectorHigh.inv()
            val notC = seedC.inv()
            val mixA = (notHigh or notC).inv() or selectorLow
            val mixB = seedC or notHigh
            val mixC = (seedC or selectorLow).inv() or
                    ((notHigh or selectorLow.inv() or notC).inv() or (selectorLow or selectorHigh).inv())
            // sum depends on every argument. Its square and blend are both squared or multiplied
            // again below, so any seed or selector change can flip the chosen sequence.
            val sum = selectorLow + selectorHigh + seedB + 764943627 * seedA + 189947931 * seedD
            val square = sum * sum
            val blend = selectorLow * 1860537600 + 224780607 + selectorHigh * 1860537600 + mixA * 1034 +
                    mixB * -517 + mixC * 517 + seedB * 1860538117 + seedA * -1861700041 + seedD * -831392377 +
                    square * 995229696
            // Mixed arithmetic over all arguments picks which sequence runs.
            if (selectorLow * -973936384 - 801505280 + -973936384 * selectorHigh + 1838296578 * mixA +
                1228335359 * mixB + -1228335359 * mixC + 2092695552 * seedB + -1475084288 * seedA +
                -1479278592 * seedD + -626393088 * square + blend * blend * 1053163520 != 1
            ) {
                // Any value other than exactly 1 runs the second sequence, and only an exact 1
                // runs the first.
                return runSequenceTwo(args)
            }
            return runSequenceOne(args)
        }

        /**
         * Digraph decoder. It walks the input two characters at a time, decodes each pair with one
         * of four rules, then XORs every output character with 0x359a. initialIndex is the output
         * length, so the input must hold at least that many characters. method is subtracted
         * wherever a character is decoded by shift alone.
         */
        private fun decodeString(encoded: String?, method: Byte, initialIndex: Int, out: Array<Any?>) {
            val evenCheck = 2 % 2
            // For example, stateCounterB of 1 gives 56, so stateCounterA becomes 56. The later
            // steps write stateCounterB from stateCounterA plus 63, 89 or 67, each modulo 128.
            val entryCounter = stateCounterB + 55
            stateCounterA = entryCounter % 128
            val entryParity = entryCounter % 2
            val encodedChars = encoded?.toCharArray()
            val state = DigraphState()
            val mappedTable = charTable.map { InternalReader.mapChar(it) }.toCharArray()
            val mappedKey = InternalReader.mapChar(charKey)
            val decodedChars = CharArray(initialIndex)
            val initialAlign: Int
            // An odd length decodes its last character alone by subtracting method, and pairs
            // cover the rest. For example, length 11 decodes index 10 directly, then pairs 0-1
            // through 8-9.
            if (initialIndex % 2 != 0) {
                initialAlign = initialIndex - 1
                decodedChars[initialAlign] = (encodedChars!![initialAlign].code - method).toChar()
            } else {
                initialAlign = initialIndex
            }
            // Pairs need at least two characters. A length of 0 or 1 skips the loop and goes
            // straight to the XOR step.
            if (initialAlign > 1) {
                val loopCounter = stateCounterA + 63
                stateCounterB = loopCounter % 128
                val loopParity = loopCounter % 2
                state.index = 0
                while (state.index < initialAlign) {
                    val pairCounter = stateCounterA + 89
                    stateCounterB = pairCounter % 128
                    val pairParity = pairCounter % 2
                    state.first = encodedChars!![state.index]
                    state.second = encodedChars[state.index + 1]
                    // Equal characters in a pair are shifted by method only and never touch the
                    // mapped table.
                    if (state.first == state.second) {
                        decodedChars[state.index] = (state.first.code - method).toChar()
                        decodedChars[state.index + 1] = (state.second.code - method).toChar()
                    } else if (TelpoReader.locateDigraph(
                            state, state, mappedKey, state, state, mappedKey, state, state, mappedKey,
                            state, state, mappedKey, state
                        ) == state.col
                    ) {
                        // When locateDigraph's result equals state.col, digraphOffset supplies the
                        // first index. The second index is secondRow times the key code plus col.
                        val p = `MelveliaReader$enableReader$1`.digraphOffset(
                            state, state, mappedKey, mappedKey, state, state, mappedKey, mappedKey, state,
                            mappedKey, state
                        )
                        val q = state.secondRow * mappedKey.code + state.col
                        decodedChars[state.index] = mappedTable[p]
                        decodedChars[state.index + 1] = mappedTable[q]
                    } else if (state.firstRow == state.secondRow) {
                        // When both rows match, row and col each step back by one modulo the key
                        // code k. 0 wraps to k-1, so with k of 5 a value of 0 becomes 4 and 3
                        // becomes 2.
                        state.row = (state.row + mappedKey.code - 1) % mappedKey.code
                        state.col = (state.col + mappedKey.code - 1) % mappedKey.code
                        val p = state.firstRow * mappedKey.code + state.row
                        val q = state.secondRow * mappedKey.code + state.col
                        decodedChars[state.index] = mappedTable[p]
                        decodedChars[state.index + 1] = mappedTable[q]
                    } else {
                        // In the remaining case the coordinates cross. The first character uses
                        // firstRow with col and the second uses secondRow with row.
                        val p = state.firstRow * mappedKey.code + state.col
                        val q = state.secondRow * mappedKey.code + state.row
                        decodedChars[state.index] = mappedTable[p]
                        decodedChars[state.index + 1] = mappedTable[q]
                    }
                    state.index += 2
                }
            }
            val finalCounter = stateCounterA + 67
            stateCounterB = finalCounter % 128
            val finalParity = finalCounter % 2
            for (t in 0 until initialIndex) {
                // The XOR covers all initialIndex characters, including those decoded by
                // subtracting method.
                decodedChars[t] = (decodedChars[t].code xor 0x359a).toChar()
            }
            out[0] = String(decodedChars)
        }

        /**
         * Builds a string of initialIndex + 1 characters. The first byte is encoded + 44, and each
         * later byte is the previous value minus (table entry + 1), with entries read from 2099 -
         * method onward. For example, encoded 10 gives 54 first, and an entry of 5 would make the
         * second byte 54 - 5 - 1 = 48. Reads cover indices 2099 - method through 2099 - method +
         * initialIndex - 1, which must lie inside the 2194-byte table.
         */
        private fun decodeChunk(encoded: Byte, method: Int, initialIndex: Int, out: Array<Any?>) {
            val table = byteTable
            // encoded is widened to Int before adding 44, so the running value can go below the
            // Byte range. Each stored byte keeps only its low 8 bits.
            var value = encoded + 44
            var position = 2099 - method
            val length = initialIndex + 1
            val bytes = ByteArray(length)
            var delta = 0
            var count: Int
            var finished = false
            // With a null table the first byte comes from position minus length minus one, and any
            // further byte still needs the table.
            if (table == null) {
                value = position
                delta = length
                count = 0
            } else {
                count = 1
                // toByte keeps the low 8 bits, so a running value of -130 is stored as 126.
                bytes[0] = value.toByte()
                // A length of 1 stops after the first byte and never reads the table.
                if (count == length) {
                    finished = true
                } else {
                    // The entry at 2099 - method is read before the loop, so byte k uses the entry
                    // at 2099 - method + k - 1.
                    delta = table[position].toInt()
                }
            }
            if (!finished) {
                while (true) {
                    position++
                    value = value - delta - 1
                    bytes[count++] = value.toByte()
                    if (count == length) {
                        break
                    }
                    // Read after storing and only when more bytes remain, so the loop never reads
                    // an entry beyond the last byte it needs.
                    delta = table!![position].toInt()
                }
            }
            // Masking with 0xFF turns each signed byte into 0 to 255 before the char conversion,
            // so negative bytes become characters 128 to 255.
            out[0] = bytes.map { b -> (b.toInt() and 0xFF).toChar() }.joinToString("")
        }

        /**
         * Interprets a 102-character program for the reader and activity in ctx. Value-producing
         * branches set pushed and push, and one step after the when hands the value to the handler
         * with execute(1). The -4 branch wraps the reader and a continuation in
         * KozenReader$enableReader$1, -3 exposes the reader's scope, -2 sets polling, and -6 calls
         * a static six-argument method. Unlike the instance methods, this loop has no catch, so
         * any failure leaves dispatch.
         */
        private fun runSequenceOne(ctx: Array<Any?>): Any? {
            // ctx must hold a KozenReader first and an Activity or null second, as start and stop
            // pack it. Any other layout makes these casts throw.
            val reader = ctx[0] as KozenReader
            val activity = ctx[1] as Activity?
            val handler = InternalReaderonMessageSet1WhenMappings(reader, activity)
            val table = byteTable!!
            val programKey = table[149]
            val programOut = arrayOfNulls<Any>(1)
            // Table reads start at 2099 minus (table[149] OR 0x550), and initialIndex 101 gives
            // 102 characters.
            decodeChunk(programKey, programKey.toInt() or 0x550, 101, programOut)
            val program = programOut[0] as String
            val separatorKey = table[38]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
            val separator = separatorOut[0] as String
            val opcodes = try {
                val ownerOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
                val paramOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
                val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                    .invoke(program, separator) as Array<*>
                IntArray(parts.size) { index ->
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                    val argOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                    val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var position = 0
            while (true) {
                val next = position + 1
                // push and pushed reset on every step, so a jump or a non-pushing branch never
                // forwards a value from an earlier step.
                var push = false
                var pushed: Any? = null
                when (handler.execute(opcodes[position])) {
                    -14 -> { position = 21; continue }
                    -13 -> { position = 32; continue }
                    -12 -> {
                        // execute(24) then a zero condition jumps to 31.
                        handler.execute(24)
                        if (handler.condition == 0) {
                            position = 31
                            continue
                        }
                    }
                    -11 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        // This program writes savedStateB and its -10 branch reads savedStateA.
                        savedStateB = handler.condition
                    }
                    -10 -> {
                        handler.intArgument = savedStateA
                        handler.execute(8)
                    }
                    -9 -> return null
                    -8 -> { position = 1; continue }
                    -7 -> { position = 23; continue }
                    -6 -> {
                        // Reads six values in order: four objects, one int through execute(23) and
                        // one more object. That order matches the six parameters of the static
                        // method looked up below.
                        handler.intArgument = 6
                        handler.execute(3)
                        handler.execute(4)
                        val first = handler.register
                        handler.execute(4)
                        val second = handler.register
                        handler.execute(4)
                        val third = handler.register
                        handler.execute(4)
                        val fourth = handler.register
                        handler.execute(23)
                        val flags = handler.condition
                        handler.execute(4)
                        val last = handler.register
                        pushed = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1260, table[512].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameKey = (table[484] + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(nameKey, nameKey.toInt() or 0x490, table[586].toInt(), nameOut)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1219, -table[561], firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1187, table[938].toInt(), secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            val thirdTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1154, -table[561], thirdTypeOut)
                            val thirdType = Class.forName(thirdTypeOut[0] as String)
                            val fourthTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 1122, table[474].toInt(), fourthTypeOut)
                            val fourthType = Class.forName(fourthTypeOut[0] as String)
                            val lastTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[488], 1571, table[469].toInt(), lastTypeOut)
                            val lastType = Class.forName(lastTypeOut[0] as String)
                            // Int::class.javaPrimitiveType is the primitive int class, so the
                            // lookup needs an int fifth parameter, and flags is unboxed when the
                            // method is invoked.
                            ownerClass.getMethod(
                                nameOut[0] as String, firstType, secondType, thirdType, fourthType,
                                Int::class.javaPrimitiveType, lastType
                            ).invoke(null, first, second, third, fourth, flags, last)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        push = true
                    }
                    -5 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        // Pushes the value just read back to the handler unchanged.
                        pushed = handler.register
                        push = true
                    }
                    -4 -> {
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        val owner = handler.register as KozenReader
                        handler.execute(4)
                        @Suppress("UNCHECKED_CAST")
                        val continuation = handler.register as Continuation<Any?>
                        // The coroutine object is built with a direct constructor call, not by
                        // reflection, from the reader and the continuation taken from the handler.
                        // The unchecked cast is not verified, so a wrong continuation type shows
                        // up only when the object uses it.
                        pushed = `KozenReader$enableReader$1`(owner, continuation)
                        push = true
                    }
                    -3 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        // The first value must be a KozenReader, so the scope pushed to the
                        // handler belongs to whichever reader the program reads.
                        pushed = (handler.register as KozenReader).scope
                        push = true
                    }
                    -2 -> {
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        val owner = handler.register as KozenReader
                        handler.execute(23)
                        // A nonzero condition stores true and zero stores false on the reader
                        // named by the first value.
                        owner.polling = handler.condition != 0
                    }
                    -1 -> { position = 16; continue }
                }
                // The single push point for this loop. Jump branches never reach it because
                // continue skips the rest of the iteration.
                if (push) {
                    handler.input = pushed
                    handler.execute(1)
                }
                position = next
            }
        }

        /**
         * Interprets the program decoded with method table[149] OR 0x444. With keyOffset 48, its
         * length argument is 48 OR 0x81 = 177, so the program has 178 characters. Its branches
         * push the reader's job (-2) or cardManager (-5), call a static four-argument method (-4),
         * read two Int getters (-7, -8), call a no-argument method (-6) and set polling (-9).
         * There is no catch, so any exception leaves dispatch.
         */
        private fun runSequenceTwo(ctx: Array<Any?>): Any? {
            val reader = ctx[0] as KozenReader
            val activity = ctx[1] as Activity?
            val handler = InternalReaderonMessageSet1WhenMappings(reader, activity)
            val table = byteTable!!
            val programKey = table[149]
            val programOut = arrayOfNulls<Any>(1)
            decodeChunk(programKey, programKey.toInt() or 0x444, keyOffset or 0x81, programOut)
            val program = programOut[0] as String
            val separatorKey = table[38]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
            val separator = separatorOut[0] as String
            val opcodes = try {
                val ownerOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
                val paramOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
                val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                    .invoke(program, separator) as Array<*>
                IntArray(parts.size) { index ->
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                    val argOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                    val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var position = 0
            while (true) {
                val next = position + 1
                var push = false
                var pushed: Any? = null
                when (handler.execute(opcodes[position])) {
                    -19 -> { position = 51; continue }
                    -18 -> {
                        handler.execute(33)
                        // After execute(33), a condition of 7 jumps to 34 and any other value
                        // jumps to 1.
                        if (handler.condition != 7) {
                            position = 1
                            continue
                        }
                        position = 34
                        continue
                    }
                    -17 -> { position = 52; continue }
                    -16 -> { position = 54; continue }
                    -15 -> {
                        // execute(50) then a zero condition jumps to 33.
                        handler.execute(50)
                        if (handler.condition == 0) {
                            position = 33
                            continue
                        }
                    }
                    -14 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        // This program writes savedStateA and its -13 branch reads savedStateB,
                        // the same pairing as initialize.
                        savedStateA = handler.condition
                    }
                    -13 -> {
                        handler.intArgument = savedStateB
                        handler.execute(8)
                    }
                    -12 -> return null
                    -11 -> { position = 23; continue }
                    -10 -> { position = 21; continue }
                    -9 -> {
                        handler.intArgument = 2
                        handler.execute(3)
                        handler.execute(4)
                        val owner = handler.register as KozenReader
                        handler.execute(23)
                        // A nonzero condition sets the first value's polling to true and zero sets
                        // it to false.
                        owner.polling = handler.condition != 0
                    }
                    -8 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        val value = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1475, table[733].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1420, table[5].toInt(), nameOut)
                            ownerClass.getMethod(nameOut[0] as String).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The Int from the getter returns to the handler through intArgument and
                        // execute(8). The -7 branch below does the same with a different method
                        // name.
                        handler.intArgument = value
                        handler.execute(8)
                    }
                    -7 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        val value = try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), 1475, table[733].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            // Owner arguments match -8, but the name comes from key -table[550]
                            // and method 810, so a different getter on the same class is called.
                            decodeChunk((-table[550]).toByte(), 810, table[23].toInt(), nameOut)
                            ownerClass.getMethod(nameOut[0] as String).invoke(target) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        handler.intArgument = value
                        handler.execute(8)
                    }
                    -6 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        val target = handler.register
                        // Same no-argument call as transceive's -6 branch. Its result, null
                        // included, is pushed to the handler.
                        pushed = try {
                            val ownerKey = (keyOffset or 7).toByte()
                            val ownerShift = ownerKey.toInt() or 0x5c0
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk(ownerKey, ownerShift, ownerShift and 0x2c, ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[1005], 1491, table[0].toInt(), nameOut)
                            ownerClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        push = true
                    }
                    -5 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        pushed = (handler.register as KozenReader).cardManager
                        push = true
                    }
                    -4 -> {
                        // Four values follow: two objects, an int read through execute(23) and one
                        // more object. Their order matches the primitive int third parameter of
                        // the static method below. The call's result is not kept.
                        handler.intArgument = 4
                        handler.execute(3)
                        handler.execute(4)
                        val first = handler.register
                        handler.execute(4)
                        val second = handler.register
                        handler.execute(23)
                        val flags = handler.condition
                        handler.execute(4)
                        val last = handler.register
                        try {
                            val ownerOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 916, table[704].toInt(), ownerOut)
                            val ownerClass = Class.forName(ownerOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk((keyOffset or 7).toByte(), keyOffset or 0x34d, table[470].toInt(), nameOut)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[484], 872, table[470].toInt(), firstTypeOut)
                            val firstType = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            // Here the length argument is table[1211] + 1, so the decoded type
                            // name has table[1211] + 2 characters.
                            decodeChunk(table[488], 851, table[1211] + 1, secondTypeOut)
                            val secondType = Class.forName(secondTypeOut[0] as String)
                            val lastTypeOut = arrayOfNulls<Any>(1)
                            decodeChunk(table[488], 1571, table[469].toInt(), lastTypeOut)
                            val lastType = Class.forName(lastTypeOut[0] as String)
                            ownerClass.getMethod(
                                nameOut[0] as String, firstType, secondType, Int::class.javaPrimitiveType, lastType
                            ).invoke(null, first, second, flags, last)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -3 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        pushed = handler.register
                        push = true
                    }
                    -2 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        // Pushes the job of the reader read from the handler, so that reader's
                        // coroutines are reachable from the program.
                        pushed = (handler.register as KozenReader).job
                        push = true
                    }
                    -1 -> { position = 18; continue }
                }
                if (push) {
                    handler.input = pushed
                    handler.execute(1)
                }
                position = next
            }
        }

        /**
         * Copies 2194 bytes from an encoded string into a new array and then sets keyOffset to 48.
         * arraycopy throws unless the source has at least 2194 bytes. byteTable is assigned only
         * after the copy succeeds, so a failed copy leaves it null.
         */
        internal fun initTable() {
            val temp1 = ByteArray(2194)
            System.arraycopy("".toByteArray(charset("")), 0, temp1, 0, 2194)
            byteTable = temp1
            keyOffset = 48
        }

        /**
         * Returns the value in register when the program reaches -5, and its -2 branch pushes the
         * reader's cardListener. Its two conditional branches, -13 and -8, set next instead of
         * position, so they fall through to the shared update at the end of the loop.
         */
        @JvmStatic
        fun getCardListener(reader: KozenReader): CardListener? {
            val handler = InternalReaderonMessageSet1WhenMappings(reader)
            val table = byteTable!!
            val programKey = table[149]
            val programShift = table[38].toInt()
            val programOut = arrayOfNulls<Any>(1)
            // Both the method and the length argument come from table[38]. The length is
            // (table[38] OR 0x5f) plus one characters.
            decodeChunk(programKey, programShift, programShift or 0x5f, programOut)
            val program = programOut[0] as String
            val separatorKey = table[38]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
            val separator = separatorOut[0] as String
            val opcodes = try {
                val ownerOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
                val paramOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
                val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                    .invoke(program, separator) as Array<*>
                IntArray(parts.size) { index ->
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                    val argOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                    val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var position = 0
            while (true) {
                var next = position + 1
                when (handler.execute(opcodes[position])) {
                    -15 -> { position = 1; continue }
                    -14 -> { position = 29; continue }
                    -13 -> {
                        handler.execute(50)
                        if (handler.condition == 0) {
                            // A zero condition after execute(50) moves to 28 instead of the
                            // following opcode, while nonzero keeps next.
                            next = 28
                        }
                    }
                    -12 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        // This program writes both shared values: -12 stores savedStateA and -7
                        // stores savedStateB.
                        savedStateA = handler.condition
                    }
                    -11 -> {
                        handler.intArgument = savedStateB
                        handler.execute(8)
                    }
                    -10 -> { position = 8; continue }
                    -9 -> { position = 19; continue }
                    -8 -> {
                        handler.execute(24)
                        if (handler.condition == 0) {
                            // A zero condition after execute(24) moves to 18, while nonzero keeps
                            // the following opcode.
                            next = 18
                        }
                    }
                    -7 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(23)
                        savedStateB = handler.condition
                    }
                    -6 -> {
                        handler.intArgument = savedStateA
                        handler.execute(8)
                    }
                    -5 -> {
                        handler.execute(19)
                        // The nullable cast lets a reader without a listener return null.
                        return handler.register as CardListener?
                    }
                    -4 -> { position = 20; continue }
                    -3 -> { position = 10; continue }
                    -2 -> {
                        handler.intArgument = 1
                        handler.execute(3)
                        handler.execute(4)
                        handler.input = (handler.register as KozenReader).cardListener
                        handler.execute(1)
                    }
                    -1 -> { position = 4; continue }
                }
                position = next
            }
        }

        /**
         * Passes polling to the handler as 1 or 0. The -2 branch casts the first value to
         * KozenReader and sets its polling from the int read by execute(23), so true is stored
         * whenever that int is nonzero.
         */
        @JvmStatic
        fun setPolling(reader: KozenReader, polling: Boolean) {
            val handler = InternalReaderonMessageSet1WhenMappings(reader, if (polling) 1 else 0)
            val table = byteTable!!
            val programKey = table[149]
            val programOut = arrayOfNulls<Any>(1)
            // The method value 104 starts the table reads at 2099 - 104 = 1995, and initialIndex
            // 104 yields 105 characters.
            decodeChunk(programKey, 104, 104, programOut)
            val program = programOut[0] as String
            val separatorKey = table[38]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
            val separator = separatorOut[0] as String
            val opcodes = try {
                val ownerOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
                val paramOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
                val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                    .invoke(program, separator) as Array<*>
                IntArray(parts.size) { index ->
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                    val argOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                    val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var position = 0
            while (true) {
                val next = position + 1
                try {
                    when (handler.execute(opcodes[position])) {
                        -14 -> { position = 29; continue }
                        -13 -> {
                            // After execute(33), a nonzero condition jumps to 22 and zero jumps to
                            // 1.
                            handler.execute(33)
                            if (handler.condition != 0) {
                                position = 22
                                continue
                            }
                            position = 1
                            continue
                        }
                        -12 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(4)
                            handler.intArgument = handler.register!!.hashCode()
                            handler.execute(8)
                        }
                        -11 -> {
                            handler.execute(19)
                            throw handler.register as Throwable
                        }
                        -10 -> { position = 30; continue }
                        -9 -> { position = 32; continue }
                        -8 -> {
                            // execute(24) then a zero condition jumps to 20.
                            handler.execute(24)
                            if (handler.condition == 0) {
                                position = 20
                                continue
                            }
                        }
                        -7 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(23)
                            // This program writes savedStateB and its -6 branch reads savedStateA.
                            savedStateB = handler.condition
                        }
                        -6 -> {
                            handler.intArgument = savedStateA
                            handler.execute(8)
                        }
                        -5 -> return
                        -4 -> { position = 10; continue }
                        -3 -> { position = 8; continue }
                        -2 -> {
                            handler.intArgument = 2
                            handler.execute(3)
                            handler.execute(4)
                            val owner = handler.register as KozenReader
                            handler.execute(23)
                            owner.polling = handler.condition != 0
                        }
                        -1 -> { position = 4; continue }
                    }
                    position = next
                } catch (e: Throwable) {
                    // Only failures with next 25 to 29 are handled, by passing the exception to
                    // the handler and resuming at 21. Everything else leaves setPolling.
                    if (next < 25 || next > 29) {
                        throw e
                    }
                    handler.input = e
                    handler.execute(38)
                    position = 21
                }
            }
        }

        /**
         * Returns true unless the -5 branch sees a zero condition after execute(55). Its -2 branch
         * hands the reader's polling flag to the handler as 1 or 0 through intArgument and
         * execute(8).
         */
        @JvmStatic
        fun isPolling(reader: KozenReader): Boolean {
            val handler = InternalReaderonMessageSet1WhenMappings(reader)
            val table = byteTable!!
            val programKey = table[149]
            // The method is table[149] OR 0xe8, and the length argument is that value AND 0x387,
            // so the text has that masked value plus one characters.
            val programShift = programKey.toInt() or 0xe8
            // Starts true and changes only in the -5 branch, just before it is returned.
            var polling = true
            val programOut = arrayOfNulls<Any>(1)
            decodeChunk(programKey, programShift, programShift and 0x387, programOut)
            val program = programOut[0] as String
            val separatorKey = table[38]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
            val separator = separatorOut[0] as String
            val opcodes = try {
                val ownerOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
                val paramOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
                val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                    .invoke(program, separator) as Array<*>
                IntArray(parts.size) { index ->
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                    val argOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                    val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var position = 0
            while (true) {
                var next = position + 1
                try {
                    when (handler.execute(opcodes[position])) {
                        -16 -> { position = 36; continue }
                        -15 -> {
                            handler.execute(33)
                            val result = handler.condition
                            // next is set to 7 before the test, so any condition other than 1
                            // falls through to position 7.
                            next = 7
                            if (result != 0 && result == 1) {
                                position = 31
                                continue
                            }
                        }
                        -14 -> {
                            handler.execute(19)
                            throw handler.register as Throwable
                        }
                        -13 -> { position = 37; continue }
                        -12 -> { position = 39; continue }
                        -11 -> {
                            // execute(24) then a zero condition jumps to 29. The -8 branch below
                            // does the same with target 18.
                            handler.execute(24)
                            if (handler.condition == 0) {
                                position = 29
                                continue
                            }
                        }
                        -10 -> { position = 1; continue }
                        -9 -> { position = 19; continue }
                        -8 -> {
                            handler.execute(24)
                            if (handler.condition == 0) {
                                position = 18
                                continue
                            }
                        }
                        -7 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(23)
                            savedStateB = handler.condition
                        }
                        -6 -> {
                            handler.intArgument = savedStateA
                            handler.execute(8)
                        }
                        -5 -> {
                            handler.execute(55)
                            if (handler.condition == 0) {
                                polling = false
                            }
                            return polling
                        }
                        -4 -> { position = 9; continue }
                        -3 -> { position = 20; continue }
                        -2 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(4)
                            // The flag is read from the first value cast to KozenReader, so the
                            // program can query any reader it is given.
                            handler.intArgument = if ((handler.register as KozenReader).polling) 1 else 0
                            handler.execute(8)
                        }
                        -1 -> { position = 4; continue }
                    }
                    position = next
                } catch (e: Throwable) {
                    // Only failures with next 32 to 36 are handled, resuming at 30 after
                    // execute(38). Others leave isPolling.
                    if (next < 32 || next > 36) {
                        throw e
                    }
                    handler.input = e
                    handler.execute(38)
                    position = 30
                }
            }
        }

        /**
         * Returns the value in register when the program reaches -5, and its -2 branch pushes the
         * reader's cardManager. The nullable cast means the program can return null.
         */
        @JvmStatic
        fun getCardManager(reader: KozenReader): POICardManager? {
            val handler = InternalReaderonMessageSet1WhenMappings(reader)
            val table = byteTable!!
            val programKey = table[149]
            val programOut = arrayOfNulls<Any>(1)
            // Table reads start at 2099 minus (table[149] OR 0x18a), and initialIndex 162 gives
            // 163 characters.
            decodeChunk(programKey, programKey.toInt() or 0x18a, 162, programOut)
            val program = programOut[0] as String
            val separatorKey = table[38]
            val separatorOut = arrayOfNulls<Any>(1)
            decodeChunk(separatorKey, separatorKey.toInt() or 0x684, separatorKey.toInt(), separatorOut)
            val separator = separatorOut[0] as String
            val opcodes = try {
                val ownerOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), ownerOut)
                val ownerClass = Class.forName(ownerOut[0] as String)
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(71, keyOffset or 0x645, table[5].toInt(), nameOut)
                val paramOut = arrayOfNulls<Any>(1)
                decodeChunk(table[488], 1668, table[469].toInt(), paramOut)
                val parts = ownerClass.getMethod(nameOut[0] as String, Class.forName(paramOut[0] as String))
                    .invoke(program, separator) as Array<*>
                IntArray(parts.size) { index ->
                    val boxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), boxOut)
                    val boxClass = Class.forName(boxOut[0] as String)
                    val parseOut = arrayOfNulls<Any>(1)
                    decodeChunk((table[845] + 1).toByte(), 1633, table[13].toInt(), parseOut)
                    val argOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], 1668, table[469].toInt(), argOut)
                    val boxed = boxClass.getMethod(parseOut[0] as String, Class.forName(argOut[0] as String))
                        .invoke(null, parts[index])
                    val unboxOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[488], keyOffset or 0x641, table[0].toInt(), unboxOut)
                    val unboxClass = Class.forName(unboxOut[0] as String)
                    val valueOut = arrayOfNulls<Any>(1)
                    decodeChunk(table[497], 1627, table[16].toInt(), valueOut)
                    unboxClass.getMethod(valueOut[0] as String).invoke(boxed) as Int
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var position = 0
            while (true) {
                val next = position + 1
                try {
                    when (handler.execute(opcodes[position])) {
                        -21 -> { position = 45; continue }
                        -20 -> {
                            handler.execute(33)
                            // After execute(33), a nonzero condition jumps to 19 and zero jumps to
                            // 7.
                            if (handler.condition != 0) {
                                position = 19
                                continue
                            }
                            position = 7
                            continue
                        }
                        -19 -> { position = 40; continue }
                        -18 -> {
                            handler.execute(33)
                            // After execute(33), a nonzero condition jumps to 36 and zero jumps to
                            // 1.
                            if (handler.condition != 0) {
                                position = 36
                                continue
                            }
                            position = 1
                            continue
                        }
                        -17 -> { position = 41; continue }
                        -16 -> { position = 43; continue }
                        -15 -> {
                            // execute(50) then a zero condition jumps to 34.
                            handler.execute(50)
                            if (handler.condition == 0) {
                                position = 34
                                continue
                            }
                        }
                        -14 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(23)
                            // This program writes both shared values: -14 stores savedStateA and
                            // -7 stores savedStateB.
                            savedStateA = handler.condition
                        }
                        -13 -> {
                            handler.intArgument = savedStateB
                            handler.execute(8)
                        }
                        -12 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(4)
                            handler.intArgument = handler.register!!.hashCode()
                            handler.execute(8)
                        }
                        -11 -> {
                            handler.execute(19)
                            throw handler.register as Throwable
                        }
                        -10 -> { position = 46; continue }
                        -9 -> { position = 48; continue }
                        -8 -> {
                            // execute(24) then a zero condition jumps to 17.
                            handler.execute(24)
                            if (handler.condition == 0) {
                                position = 17
                                continue
                            }
                        }
                        -7 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(23)
                            savedStateB = handler.condition
                        }
                        -6 -> {
                            handler.intArgument = savedStateA
                            handler.execute(8)
                        }
                        -5 -> {
                            handler.execute(19)
                            return handler.register as POICardManager?
                        }
                        -4 -> { position = 24; continue }
                        -3 -> { position = 9; continue }
                        -2 -> {
                            handler.intArgument = 1
                            handler.execute(3)
                            handler.execute(4)
                            handler.input = (handler.register as KozenReader).cardManager
                            handler.execute(1)
                        }
                        -1 -> { position = 4; continue }
                    }
                    position = next
                } catch (e: Throwable) {
                    // When next is 20 to 24 the program resumes at 18, and when it is 38 to 40 it
                    // resumes at 35. Other failures leave getCardManager. For example, a failure
                    // at position 39 has next 40 and continues at 35 after the exception has
                    // passed through input and execute(38).
                    if (next in 20..24) {
                        position = 18
                    } else {
                        if (next < 38 || next > 40) {
                            throw e
                        }
                        position = 35
                    }
                    handler.input = e
                    handler.execute(38)
                }
            }
        }
    }
}
