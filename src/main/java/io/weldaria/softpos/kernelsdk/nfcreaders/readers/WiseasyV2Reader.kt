/*
 * Runs each NfcReader method as a list of integer op codes over a card-reader SDK object. Every
 * interface method rebuilds its own program text and a separator from the companion's byte table
 * with decodeString, splits and parses them through reflection, and then steps an
 * InternalReaderonMessageSet1WhenMappings object over the codes. Each negative result of execute
 * selects a branch that jumps, calls a card or helper method by reflection, moves a reader field
 * into or out of that object, or returns. The instance fields and the companion's flowState and
 * flowToggle are the state these programs share between calls. The companion initializer must have
 * filled stringBytes and stringBase before any method runs, and bankCard is set only after the
 * coroutine launched by the constructor has run.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import codec.text.state.DecodeState
import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import wangpos.sdk4.libbasebinder.BankCard

/**
 * The context is used only inside the coroutine that builds bankCard. No field keeps it, but the
 * launched block holds it until that block finishes.
 */
internal class WiseasyV2Reader(context: Context) : NfcReader {

    /**
     * Only branch -2 of setCardListener writes this, and only branch -36 of start reads it,
     * pushing it into the interpreter. It stays null until a setCardListener program has reached
     * that branch.
     */
    private var cardListener: CardListener? = null
    /**
     * Null until the coroutine launched in init assigns it. Branch -5 of stop, branch -2 of start
     * and branch -6 of transceive push its current value, so a call that runs before the coroutine
     * finishes hands null to the program.
     */
    private var bankCard: BankCard? = null

    @JvmField
    var readerString: String

    /**
     * Parent job of scope, so cancelling it cancels the block that creates bankCard. The only
     * other use is branch -2 of stop, which pushes it into the interpreter.
     */
    private val job: CompletableJob
    private val scope: CoroutineScope
    /**
     * Starts at -1. Branch -12 of stop and branch -9 of start store the interpreter's int narrowed
     * to a byte, and branch -10 of start reads it back sign-extended. For example, a stored 200
     * keeps the low 8 bits and reads back as -56.
     */
    private var stateByte: Byte
    /**
     * Starts at -1 and follows the same narrowing rule as stateByte. Branch -31 of start writes it
     * and branch -32 of start pushes it back as an int.
     */
    private var modeByte: Byte
    /**
     * One 1024-byte array per reader, pushed into the interpreter by branch -17 of start and
     * branch -5 of transceive. The same array is reused by every call rather than allocated per
     * call, so its contents last only until the next call fills it.
     */
    private val responseBuffer: ByteArray
    /**
     * A one-slot IntArray pushed by branch -18 of start and branch -4 of transceive. It matches
     * the IntArray parameter of the six-parameter card call in start and of the five-parameter
     * card call in transceive.
     */
    private val responseLength: IntArray

    init {
        val minVolume = AudioTrack.getMinVolume()
        // Subtracts the sign of the minimum volume from the constant: 1 when it is positive, 0
        // when it is zero, and -1 when it is negative.
        val start = -1019924120 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        // Shifting right by 16 gives 0 for any tap timeout below 65536 ms, so shift is 0 unless
        // the timeout is that large.
        val shift = (ViewConfiguration.getTapTimeout() shr 16).toShort()
        // Color.argb with four zero channels packs to 0, so mask is 0 + 89 = 89 narrowed to a
        // byte.
        val mask = (Color.argb(0, 0, 0, 0) + 89).toByte()
        val seed = -147941484 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        // For any double-tap timeout below 65536 ms the shift gives 0, so lengthKey is -35.
        val lengthKey = (ViewConfiguration.getDoubleTapTimeout() shr 16) - 35
        val decoded = arrayOfNulls<Any>(1)
        decodeText(start, shift, mask, seed, lengthKey, decoded)
        // The decoded value must be a String or the cast throws ClassCastException. intern returns
        // the pooled copy, so equal interned strings are the same object.
        readerString = (decoded[0] as String).intern()
        job = Job()
        // Dispatchers.IO runs the block on a background pool, so the constructor returns before
        // BankCard is built and bankCard is still null right after construction.
        scope = CoroutineScope(Dispatchers.IO + job)
        scope.launch {
            bankCard = BankCard(context)
        }
        stateByte = -1
        modeByte = -1
        responseBuffer = ByteArray(1024)
        responseLength = IntArray(1)
    }

    override fun setCardListener(listener: CardListener) {
        // The interpreter is built with this reader and the new listener. Branch -2 below later
        // pulls both back out and stores the listener on the reader.
        val vm = InternalReaderonMessageSet1WhenMappings(this, listener)
        val programOut = arrayOfNulls<Any>(1)
        // Builds 436 - 332 = 104 bytes of program text. The table reads start one past 1612 - 212
        // = 1400.
        decodeString(74, 212, 332, programOut)
        val program = programOut[0] as String
        val splitKey: Short = 1324
        val separatorOut = arrayOfNulls<Any>(1)
        // Size 435 gives length 436 - 435 = 1, so only the first byte, taken from the seed alone,
        // is stored and the table is never read. The same call is repeated in every method to get
        // the separator.
        decodeString(75, splitKey.toInt(), 435, separatorOut)
        val separator = separatorOut[0] as String
        val typeKey: Short = 420
        // Split the program text into op codes.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val data = stringBytes!!
            val classOut = arrayOfNulls<Any>(1)
            // The class name and the parameter type later in this block use the same decodeString
            // arguments, so the split method is looked up on a class with one parameter of that
            // same class.
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameSeed = data[67]
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x519).toShort().toInt(), 431, nameOut)
            val methodName = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            // The method is invoked on the program text with the separator as its only argument.
            // The result must be an array or the cast throws.
            textClass.getMethod(methodName, *types).invoke(program, *args) as Array<*>
        } catch (t: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException, and
            // rethrowing its cause surfaces the target's own exception. Any other throwable that
            // carries a cause is also replaced by that cause, and one without a cause is rethrown
            // unchanged.
            throw t.cause ?: t
        }
        // Holds one Int per piece, in the same order. If any piece fails to parse, the whole call
        // ends through the catch before the loop below starts.
        val codes = IntArray(parts.size)
        for (position in parts.indices) {
            codes[position] = try {
                val args = arrayOf<Any?>(parts[position])
                val data = stringBytes!!
                val numberKey: Short = 1305
                val numberLength: Short = 419
                val classOut = arrayOfNulls<Any>(1)
                // The class built here and valueClass below use identical decodeString arguments,
                // so the parse method and the unboxing method belong to the same class.
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val nameSeed = data[50]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x508).toShort().toInt(), 429, nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                // invoke with a null receiver requires the looked-up method to be static. The
                // boxed result is turned into an Int by the no-argument method looked up next.
                val boxed = parserClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(data[33].toShort(), 1283, 428, valueNameOut)
                // The returned value must be an Int, or the cast throws and reaches the catch
                // below.
                valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // Run the op codes; failures inside the protected range are handed back to the interpreter.
        var index = 0
        // Each pass runs codes[index] and switches on the result. Results not listed fall into
        // else and advance to next = index + 1. Listed branches either set index and continue, or
        // change next and fall through to the assignment at the bottom. The loop ends only by
        // return or by a throwable that is not handed back.
        while (true) {
            var next = index + 1
            try {
                when (vm.execute(codes[index])) {
                    -14 -> {
                        index = 29
                        continue
                    }
                    -13 -> {
                        vm.execute(32)
                        val flag = vm.condition
                        next = 23
                        // The test reduces to flag == 1. A flag of 1 jumps to 1, while 0, 2 or any
                        // other value falls through with next already changed to 23.
                        if (flag != 0 && flag == 1) {
                            index = 1
                            continue
                        }
                    }
                    -12 -> {
                        // intArgument is set to the number of values the branch pulls next. Here
                        // one object is pulled and its hashCode is pushed back with code 13. A
                        // null register makes !! throw NullPointerException, which goes to the
                        // catch.
                        vm.intArgument = 1
                        vm.execute(3)
                        vm.execute(4)
                        vm.intArgument = vm.register!!.hashCode()
                        vm.execute(13)
                    }
                    -11 -> {
                        // The throwable comes from the interpreter's register. Because the throw
                        // sits inside the try, it reaches the catch, where positions in the
                        // protected range hand it back instead of leaving the method.
                        vm.execute(21)
                        throw vm.register as Throwable
                    }
                    -10 -> {
                        index = 30
                        continue
                    }
                    -9 -> {
                        index = 32
                        continue
                    }
                    -8 -> {
                        vm.execute(30)
                        if (vm.condition == 0) {
                            index = 21
                            continue
                        }
                    }
                    -7 -> {
                        vm.intArgument = 1
                        vm.execute(3)
                        vm.execute(12)
                        // flowToggle is a companion field shared by every reader. It is written by
                        // one branch each in setCardListener, stop, start and transceive, and read
                        // by isAvailable and transceive.
                        flowToggle = vm.condition
                    }
                    -6 -> {
                        // flowState is also shared across readers. isAvailable and transceive
                        // write it, and this branch pushes its current value into the interpreter.
                        vm.intArgument = flowState
                        vm.execute(13)
                    }
                    -5 -> return
                    -4 -> {
                        index = 10
                        continue
                    }
                    -3 -> {
                        index = 8
                        continue
                    }
                    -2 -> {
                        vm.intArgument = 2
                        vm.execute(3)
                        vm.execute(4)
                        // Two values are pulled in order. The first must be a WiseasyV2Reader and
                        // the second a CardListener or null, or the casts throw
                        // ClassCastException.
                        val reader = vm.register as WiseasyV2Reader
                        vm.execute(4)
                        reader.cardListener = vm.register as CardListener?
                    }
                    -1 -> {
                        index = 5
                        continue
                    }
                    else -> {}
                }
                index = next
            } catch (t: Throwable) {
                // next is index + 1 unless a branch changed it, so the protected range 25..29
                // covers failures while codes[24] through codes[28] run. For example, a failure at
                // index 26 gives next 27: the throwable becomes input, code 69 runs, and execution
                // resumes at 22. Any other position rethrows.
                if (next < 25 || next > 29) {
                    throw t
                }
                vm.input = t
                vm.execute(69)
                index = 22
            }
        }
    }

    override fun isAvailable(): Boolean {
        // Only the reader is given to the interpreter, because this method has no argument.
        val vm = InternalReaderonMessageSet1WhenMappings(this)
        val programOut = arrayOfNulls<Any>(1)
        // Builds 436 - 330 = 106 bytes of program text, reading from one past 1612 - 317 = 1295.
        // The split and parse steps below match setCardListener.
        decodeString(74, 317, 330, programOut)
        val program = programOut[0] as String
        val splitKey: Short = 1324
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(75, splitKey.toInt(), 435, separatorOut)
        val separator = separatorOut[0] as String
        val typeKey: Short = 420
        // Split the program text into op codes.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val data = stringBytes!!
            val classOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameSeed = data[67]
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x519).toShort().toInt(), 431, nameOut)
            val methodName = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            textClass.getMethod(methodName, *types).invoke(program, *args) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        val codes = IntArray(parts.size)
        for (position in parts.indices) {
            codes[position] = try {
                val args = arrayOf<Any?>(parts[position])
                val data = stringBytes!!
                val numberKey: Short = 1305
                val numberLength: Short = 419
                val classOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val nameSeed = data[50]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x508).toShort().toInt(), 429, nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val boxed = parserClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(data[33].toShort(), 1283, 428, valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        var index = 0
        // This loop has no try, so unlike setCardListener every throwable leaves the method at
        // once.
        while (true) {
            val next = index + 1
            when (vm.execute(codes[index])) {
                -14 -> {
                    index = 29
                    continue
                }
                -13 -> {
                    vm.execute(32)
                    // A nonzero condition jumps to 1 and zero jumps to 27. Neither case advances
                    // to next.
                    if (vm.condition != 0) {
                        index = 1
                        continue
                    }
                    index = 27
                    continue
                }
                -12 -> {
                    index = 30
                    continue
                }
                -11 -> {
                    index = 32
                    continue
                }
                -10 -> {
                    vm.execute(28)
                    if (vm.condition == 0) {
                        index = 26
                        continue
                    }
                }
                -9 -> {
                    index = 6
                    continue
                }
                -8 -> {
                    index = 17
                    continue
                }
                -7 -> {
                    vm.execute(28)
                    if (vm.condition == 0) {
                        index = 16
                        continue
                    }
                }
                -6 -> {
                    // One int is pulled and stored in the shared flowState, where the
                    // setCardListener, stop, start and transceive programs read it.
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(12)
                    flowState = vm.condition
                }
                -5 -> {
                    vm.intArgument = flowToggle
                    vm.execute(13)
                }
                -4 -> {
                    // This is the method's only normal exit. After code 64, a nonzero condition
                    // becomes true and zero becomes false.
                    vm.execute(64)
                    return vm.condition != 0
                }
                -3 -> {
                    index = 18
                    continue
                }
                -2 -> {
                    index = 8
                    continue
                }
                -1 -> {
                    index = 3
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun stop(activity: Activity) {
        // The interpreter gets the reader and the activity being stopped.
        val vm = InternalReaderonMessageSet1WhenMappings(this, activity)
        val programSeed: Byte = 74
        // After the companion init, stringBase is 96 (0x60), so 0x60 or 0x90 = 0xF0 = 240 and the
        // program text is 436 - 240 = 196 bytes. Its offset is 74 or 0x220 = 618, so table reads
        // begin one past 994.
        val programLength = (stringBase or 0x90).toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeString(programSeed.toShort(), (programSeed.toInt() or 0x220).toShort().toInt(), programLength, programOut)
        val program = programOut[0] as String
        val splitKey: Short = 1324
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(75, splitKey.toInt(), 435, separatorOut)
        val separator = separatorOut[0] as String
        val typeKey: Short = 420
        // Split the program text into op codes.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val data = stringBytes!!
            val classOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameSeed = data[67]
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x519).toShort().toInt(), 431, nameOut)
            val methodName = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            textClass.getMethod(methodName, *types).invoke(program, *args) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        val codes = IntArray(parts.size)
        for (position in parts.indices) {
            codes[position] = try {
                val args = arrayOf<Any?>(parts[position])
                val data = stringBytes!!
                val numberKey: Short = 1305
                val numberLength: Short = 419
                val classOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val nameSeed = data[50]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x508).toShort().toInt(), 429, nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val boxed = parserClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(data[33].toShort(), 1283, 428, valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        var index = 0
        while (true) {
            // next is fixed before dispatch, and every fall-through branch below ends at index =
            // next.
            val next = index + 1
            val op = vm.execute(codes[index])
            // Setting index to 13 before the switch matters only for branches that continue
            // without setting index. In this method that is branch -6 when its condition is 0.
            index = 13
            when (op) {
                -25 -> {
                    index = 54
                    continue
                }
                -24 -> {
                    vm.execute(32)
                    val flag = vm.condition
                    index = 18
                    // Because 72 already differs from 47, the test reduces to flag == 72. Only 72
                    // jumps to 33, and every other value jumps to 18.
                    if (flag != 47 && flag == 72) {
                        index = 33
                    }
                    continue
                }
                -23 -> {
                    index = 30
                    continue
                }
                -22 -> {
                    index = 53
                    continue
                }
                -21 -> {
                    vm.execute(30)
                    if (vm.condition == 0) {
                        index = 52
                        continue
                    }
                }
                -20 -> {
                    index = 14
                    continue
                }
                -19 -> {
                    index = 42
                    continue
                }
                -18 -> {
                    vm.execute(30)
                    if (vm.condition == 0) {
                        index = 41
                        continue
                    }
                }
                -17 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(12)
                    flowToggle = vm.condition
                }
                -16 -> {
                    vm.intArgument = flowState
                    vm.execute(13)
                }
                -15 -> {
                    index = 20
                    continue
                }
                -14 -> {
                    index = 1
                    continue
                }
                -13 -> return
                -12 -> {
                    vm.intArgument = 2
                    vm.execute(3)
                    vm.execute(4)
                    val reader = vm.register as WiseasyV2Reader
                    vm.execute(12)
                    // The pulled int is narrowed to a byte, so values outside -128..127 keep only
                    // their low 8 bits.
                    reader.stateByte = vm.condition.toByte()
                }
                -11 -> {
                    index = 43
                    continue
                }
                -10 -> {
                    index = 27
                    continue
                }
                -9 -> {
                    // Three values are pulled: a target object and two ints. They are passed to a
                    // two-int instance method on a class rebuilt from table byte 45, and the Int
                    // result is pushed back with code 13. Branch -6 of start rebuilds the same
                    // class and method with identical arguments.
                    vm.intArgument = 3
                    vm.execute(3)
                    vm.execute(4)
                    val target = vm.register
                    vm.execute(12)
                    val first = vm.condition
                    vm.execute(12)
                    val second = vm.condition
                    val result = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val data = stringBytes!!
                        val classSeed = data[45]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classSeed.toShort(), (classSeed.toInt() or 0x4bc).toShort().toInt(), 401, classOut)
                        val cardClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(data[17].toShort(), 691, 417, nameOut)
                        cardClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(target, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.intArgument = result
                    vm.execute(13)
                }
                -8 -> {
                    index = 55
                    continue
                }
                -7 -> {
                    index = 57
                    continue
                }
                -6 -> {
                    vm.execute(8)
                    if (vm.condition == 0) {
                        // index is already 13 here, so a zero condition after code 8 continues at
                        // 13 instead of advancing.
                        continue
                    }
                }
                -5 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // Pushes the reader's current bankCard, which is null if the constructor's
                    // coroutine has not yet assigned it.
                    vm.input = (vm.register as WiseasyV2Reader).bankCard
                    vm.execute(1)
                }
                -4 -> {
                    // Four values are pulled: an object, another object, an int and one more
                    // object. They become the four arguments of a static method, and its return
                    // value is dropped.
                    vm.intArgument = 4
                    vm.execute(3)
                    vm.execute(4)
                    val first = vm.register
                    vm.execute(4)
                    val second = vm.register
                    vm.execute(12)
                    val flags = vm.condition
                    vm.execute(4)
                    val extra = vm.register
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = extra
                        args[2] = flags
                        args[1] = second
                        args[0] = first
                        val data = stringBytes!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(data[26].toShort(), 423, 412, classOut)
                        val helperClass = Class.forName(classOut[0] as String)
                        val nameSeed = data[396]
                        val nameOffset: Short = 400
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(nameSeed.toShort(), nameOffset.toInt(), (nameOffset.toInt() or 0xe).toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(4)
                        val base = stringBase
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeString(data[26].toShort(), (base or 0x11b).toShort().toInt(), 414, firstTypeOut)
                        types[0] = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeString(data[42].toShort(), (base or 0x106).toShort().toInt(), 394, secondTypeOut)
                        types[1] = Class.forName(secondTypeOut[0] as String)
                        types[2] = Int::class.javaPrimitiveType
                        val lastTypeOut = arrayOfNulls<Any>(1)
                        decodeString(data[42].toShort(), 1227, typeKey, lastTypeOut)
                        types[3] = Class.forName(lastTypeOut[0] as String)
                        // The four parameter types are two rebuilt classes, a primitive int and a
                        // third rebuilt class. getMethod therefore needs an exact match for each
                        // type, in this order.
                        helperClass.getMethod(methodName, *types).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                -3 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    vm.input = vm.register
                    vm.execute(1)
                }
                -2 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // Pushes the reader's job into the interpreter. No other method uses job after
                    // construction.
                    vm.input = (vm.register as WiseasyV2Reader).job
                    vm.execute(1)
                }
                -1 -> {
                    index = 22
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun start(activity: Activity) {
        val vm = InternalReaderonMessageSet1WhenMappings(this, activity)
        // With stringBase 96, 0x60 or 0x406 = 0x466 = 1126, so table reads begin one past 1612 -
        // 1126 = 486. The length is 436 minus table byte 45 taken as a signed value.
        val programOffset = (stringBase or 0x406).toShort()
        val programLength = stringBytes!![45].toShort()
        val programOut = arrayOfNulls<Any>(1)
        decodeString(74, programOffset.toInt(), programLength, programOut)
        val program = programOut[0] as String
        val splitKey: Short = 1324
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(75, splitKey.toInt(), 435, separatorOut)
        val separator = separatorOut[0] as String
        val typeKey: Short = 420
        // Split the program text into op codes.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val data = stringBytes!!
            val classOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameSeed = data[67]
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x519).toShort().toInt(), 431, nameOut)
            val methodName = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            textClass.getMethod(methodName, *types).invoke(program, *args) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        val codes = IntArray(parts.size)
        for (position in parts.indices) {
            codes[position] = try {
                val args = arrayOf<Any?>(parts[position])
                val data = stringBytes!!
                val numberKey: Short = 1305
                val numberLength: Short = 419
                val classOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val nameSeed = data[50]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x508).toShort().toInt(), 429, nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val boxed = parserClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(data[33].toShort(), 1283, 428, valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        var index = 0
        while (true) {
            var next = index + 1
            // In this method most branches change next rather than index and then fall through to
            // index = next. Only the branches with continue bypass that assignment.
            when (vm.execute(codes[index])) {
                -57 -> next = 127
                -56 -> {
                    vm.execute(32)
                    val flag = vm.condition
                    index = 105
                    // The test reduces to flag == 1. A flag of 1 continues at 12, and any other
                    // value continues at 105.
                    if (flag != 0 && flag == 1) {
                        index = 12
                    }
                    continue
                }
                -55 -> next = 122
                -54 -> {
                    vm.execute(32)
                    // After code 32, a nonzero condition sends the program to 94 and zero sends it
                    // to 61.
                    if (vm.condition != 0) {
                        next = 94
                    } else {
                        next = 61
                    }
                }
                -53 -> next = 117
                -52 -> {
                    vm.execute(32)
                    // After code 32, a nonzero condition sends the program to 77 and zero sends it
                    // to 79.
                    if (vm.condition != 0) {
                        next = 77
                    } else {
                        next = 79
                    }
                }
                -51 -> {
                    index = 8
                    continue
                }
                -50 -> next = 116
                -49 -> {
                    vm.execute(30)
                    // Only a zero condition after code 30 redirects to 115. A nonzero condition
                    // advances normally.
                    if (vm.condition == 0) {
                        next = 115
                    }
                }
                -48 -> next = 27
                -47 -> next = 104
                -46 -> {
                    vm.execute(30)
                    if (vm.condition == 0) {
                        next = 103
                    }
                }
                -45 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(12)
                    flowToggle = vm.condition
                }
                -44 -> {
                    vm.intArgument = flowState
                    vm.execute(13)
                }
                -43 -> return
                -42 -> next = 87
                -41 -> {
                    // Only a zero condition after code 50 redirects to 86. A nonzero condition
                    // advances normally.
                    vm.execute(50)
                    if (vm.condition == 0) {
                        next = 86
                    }
                }
                -40 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    // Pulls one value and calls the listener's onCardDetected directly. The cast
                    // is to a non-null type, so a null register throws NullPointerException here.
                    vm.execute(4)
                    (vm.register as CardListener).onCardDetected()
                }
                -39 -> {
                    index = 118
                    continue
                }
                -38 -> {
                    index = 120
                    continue
                }
                -37 -> {
                    vm.execute(8)
                    if (vm.condition == 0) {
                        index = 76
                        continue
                    }
                }
                -36 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // Pushes the listener stored by setCardListener, or null if none has been
                    // stored yet.
                    vm.input = (vm.register as WiseasyV2Reader).cardListener
                    vm.execute(1)
                }
                -35 -> {
                    index = 81
                    continue
                }
                -34 -> {
                    index = 71
                    continue
                }
                -33 -> {
                    vm.execute(50)
                    if (vm.condition == 0) {
                        index = 70
                        continue
                    }
                }
                -32 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // Pushes modeByte widened with sign extension, so the initial -1 is pushed as
                    // -1.
                    vm.intArgument = (vm.register as WiseasyV2Reader).modeByte.toInt()
                    vm.execute(13)
                }
                -31 -> {
                    vm.intArgument = 2
                    vm.execute(3)
                    vm.execute(4)
                    val reader = vm.register as WiseasyV2Reader
                    vm.execute(12)
                    reader.modeByte = vm.condition.toByte()
                }
                -30 -> {
                    index = 64
                    continue
                }
                -29 -> {
                    // Seven values, matching intArgument: a target, three ints, a ByteArray, an
                    // IntArray and one more object. They match the six parameter types built
                    // below, and the Int result is pushed back with code 13.
                    vm.intArgument = 7
                    vm.execute(3)
                    vm.execute(4)
                    val target = vm.register
                    vm.execute(12)
                    val first = vm.condition
                    vm.execute(12)
                    val second = vm.condition
                    vm.execute(12)
                    val third = vm.condition
                    vm.execute(4)
                    val buffer = vm.register as ByteArray?
                    vm.execute(4)
                    val lengths = vm.register as IntArray?
                    vm.execute(4)
                    val extra = vm.register
                    val result = try {
                        val args = arrayOfNulls<Any>(6)
                        args[5] = extra
                        args[4] = lengths
                        args[3] = buffer
                        args[2] = third
                        args[1] = second
                        args[0] = first
                        val data = stringBytes!!
                        val classSeed = data[45]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classSeed.toShort(), (classSeed.toInt() or 0x4bc).toShort().toInt(), 401, classOut)
                        val cardClass = Class.forName(classOut[0] as String)
                        val nameSeed = data[396]
                        val nameOffset = (stringBase or 0x219).toShort()
                        val nameOut = arrayOfNulls<Any>(1)
                        // The method name uses nameSeed from table byte 396 and an offset of 96 or
                        // 0x219 = 0x279 = 633.
                        decodeString(nameSeed.toShort(), nameOffset.toInt(), typeKey, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(6)
                        types[0] = Int::class.javaPrimitiveType
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = Int::class.javaPrimitiveType
                        types[3] = ByteArray::class.java
                        types[4] = IntArray::class.java
                        // The last parameter type uses the same arguments as the split step's
                        // class, so the sixth argument must be an instance of that class.
                        val typeOut = arrayOfNulls<Any>(1)
                        decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
                        types[5] = Class.forName(typeOut[0] as String)
                        cardClass.getMethod(methodName, *types).invoke(target, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.intArgument = result
                    vm.execute(13)
                }
                -28 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // One target is pulled and a no-argument method on the split step's class is
                    // called on it. Whatever it returns is pushed as input.
                    val target = vm.register
                    val value = try {
                        val data = stringBytes!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(data[42].toShort(), splitKey.toInt(), typeKey, classOut)
                        val targetClass = Class.forName(classOut[0] as String)
                        val nameSeed = data[33]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x270).toShort().toInt(), 430, nameOut)
                        targetClass.getMethod(nameOut[0] as String).invoke(target)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.input = value
                    vm.execute(1)
                }
                -27 -> {
                    vm.intArgument = 5
                    vm.execute(3)
                    vm.execute(12)
                    // Five ints are pulled in decodeText's parameter order. The second and third
                    // are narrowed to Short and Byte to match its types, and the built string is
                    // pushed back.
                    val start = vm.condition
                    vm.execute(12)
                    val shift = vm.condition.toShort()
                    vm.execute(12)
                    val mask = vm.condition.toByte()
                    vm.execute(12)
                    val seed = vm.condition
                    vm.execute(12)
                    val lengthKey = vm.condition
                    val textOut = arrayOfNulls<Any>(1)
                    decodeText(start, shift, mask, seed, lengthKey, textOut)
                    vm.input = textOut[0] as String
                    vm.execute(1)
                }
                -26 -> {
                    // Pushes the platform's double-tap timeout in milliseconds as an int.
                    vm.intArgument = ViewConfiguration.getDoubleTapTimeout()
                    vm.execute(13)
                }
                -25 -> {
                    vm.intArgument = 3
                    vm.execute(3)
                    vm.execute(4)
                    val text = vm.register as CharSequence?
                    vm.execute(12)
                    val character = vm.condition.toChar()
                    vm.execute(12)
                    // TextUtils.indexOf returns the first position of the char at or after the
                    // start index, or -1 when it is absent. For example, text "abca", char 'a' and
                    // start 1 give 3.
                    vm.intArgument = TextUtils.indexOf(text, character, vm.condition)
                    vm.execute(13)
                }
                -24 -> {
                    vm.input = ""
                    vm.execute(1)
                }
                -23 -> {
                    vm.intArgument = -147941473
                    vm.execute(13)
                }
                -22 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(42)
                    // Code 42 leaves a packed list position in spareLong. getPackedPositionType
                    // reads its type bits, and the resulting int is pushed.
                    vm.intArgument = ExpandableListView.getPackedPositionType(vm.spareLong)
                    vm.execute(13)
                }
                -21 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(12)
                    val argument = vm.condition
                    val value = try {
                        val args = arrayOf<Any?>(argument)
                        val data = stringBytes!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(data[290].toShort(), 673, 413, classOut)
                        val valueClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(data[396].toShort(), 651, 422, nameOut)
                        // A static method with one int parameter is invoked and its result must be
                        // a Float. It goes to spareFloat, and code 37 then consumes it.
                        valueClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            .invoke(null, *args) as Float
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.spareFloat = value
                    vm.execute(37)
                }
                -20 -> {
                    // Pushes the platform's scroll friction through the same float path as branch
                    // -21.
                    vm.spareFloat = ViewConfiguration.getScrollFriction()
                    vm.execute(37)
                }
                -19 -> {
                    vm.intArgument = -1019924107
                    vm.execute(13)
                }
                -18 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // Pushes the reader's shared length array, the same one transceive pushes.
                    vm.input = (vm.register as WiseasyV2Reader).responseLength
                    vm.execute(1)
                }
                -17 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // Pushes the reader's shared 1024-byte buffer, the same one transceive pushes.
                    vm.input = (vm.register as WiseasyV2Reader).responseBuffer
                    vm.execute(1)
                }
                -16 -> {
                    index = 123
                    continue
                }
                -15 -> {
                    index = 125
                    continue
                }
                -14 -> {
                    vm.execute(8)
                    if (vm.condition == 0) {
                        index = 26
                        continue
                    }
                }
                -13 -> {
                    index = 1
                    continue
                }
                -12 -> {
                    index = 20
                    continue
                }
                -11 -> {
                    vm.execute(30)
                    if (vm.condition == 0) {
                        index = 19
                        continue
                    }
                }
                -10 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    vm.intArgument = (vm.register as WiseasyV2Reader).stateByte.toInt()
                    vm.execute(13)
                }
                -9 -> {
                    vm.intArgument = 2
                    vm.execute(3)
                    vm.execute(4)
                    val reader = vm.register as WiseasyV2Reader
                    vm.execute(12)
                    // The int is narrowed to a byte, as in branch -12 of stop.
                    reader.stateByte = vm.condition.toByte()
                }
                -8 -> {
                    index = 14
                    continue
                }
                -7 -> {
                    index = 91
                    continue
                }
                -6 -> {
                    vm.intArgument = 3
                    vm.execute(3)
                    vm.execute(4)
                    val target = vm.register
                    vm.execute(12)
                    val first = vm.condition
                    vm.execute(12)
                    val second = vm.condition
                    val result = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val data = stringBytes!!
                        val classSeed = data[45]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classSeed.toShort(), (classSeed.toInt() or 0x4bc).toShort().toInt(), 401, classOut)
                        val cardClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(data[17].toShort(), 691, 417, nameOut)
                        cardClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(target, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.intArgument = result
                    vm.execute(13)
                }
                -5 -> {
                    index = 128
                    continue
                }
                -4 -> {
                    index = 130
                    continue
                }
                -3 -> {
                    vm.execute(8)
                    if (vm.condition == 0) {
                        index = 7
                        continue
                    }
                }
                -2 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    vm.input = (vm.register as WiseasyV2Reader).bankCard
                    vm.execute(1)
                }
                -1 -> {
                    index = 88
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    override fun transceive(command: ByteArray): ByteArray {
        // The interpreter gets the reader and the command bytes to send.
        val vm = InternalReaderonMessageSet1WhenMappings(this, command)
        val programOut = arrayOfNulls<Any>(1)
        // Builds 436 - 150 = 286 bytes of program text, reading from one past 1612 - 1609 = 3. The
        // split and parse steps match the other methods.
        decodeString(74, 1609, 150, programOut)
        val program = programOut[0] as String
        val splitKey: Short = 1324
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(75, splitKey.toInt(), 435, separatorOut)
        val separator = separatorOut[0] as String
        val typeKey: Short = 420
        // Split the program text into op codes.
        val parts = try {
            val args = arrayOf<Any?>(separator)
            val data = stringBytes!!
            val classOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameSeed = data[67]
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x519).toShort().toInt(), 431, nameOut)
            val methodName = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(1)
            val typeOut = arrayOfNulls<Any>(1)
            decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
            types[0] = Class.forName(typeOut[0] as String)
            textClass.getMethod(methodName, *types).invoke(program, *args) as Array<*>
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        val codes = IntArray(parts.size)
        for (position in parts.indices) {
            codes[position] = try {
                val args = arrayOf<Any?>(parts[position])
                val data = stringBytes!!
                val numberKey: Short = 1305
                val numberLength: Short = 419
                val classOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, classOut)
                val parserClass = Class.forName(classOut[0] as String)
                val nameSeed = data[50]
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x508).toShort().toInt(), 429, nameOut)
                val methodName = nameOut[0] as String
                val types = arrayOfNulls<Class<*>>(1)
                val typeOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), splitKey.toInt(), typeKey, typeOut)
                types[0] = Class.forName(typeOut[0] as String)
                val boxed = parserClass.getMethod(methodName, *types).invoke(null, *args)
                val valueClassOut = arrayOfNulls<Any>(1)
                decodeString(data[42].toShort(), numberKey.toInt(), numberLength, valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                decodeString(data[33].toShort(), 1283, 428, valueNameOut)
                valueClass.getMethod(valueNameOut[0] as String).invoke(boxed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        var index = 0
        while (true) {
            var next = index + 1
            val op = vm.execute(codes[index])
            // This class object is reused in the parameter lists of branches -18 and -10.
            val byteArrayClass = ByteArray::class.java
            when (op) {
                -35 -> {
                    index = 86
                    continue
                }
                -34 -> {
                    vm.execute(32)
                    // After code 32, a nonzero condition jumps to 71 and zero jumps to 37.
                    if (vm.condition != 0) {
                        index = 71
                        continue
                    }
                    index = 37
                    continue
                }
                -33 -> {
                    index = 81
                    continue
                }
                -32 -> {
                    vm.execute(32)
                    val flag = vm.condition
                    next = 16
                    // The test reduces to flag == 1. A flag of 1 jumps to 26, and any other value
                    // falls through with next changed to 16.
                    if (flag != 0 && flag == 1) {
                        index = 26
                        continue
                    }
                }
                -31 -> {
                    index = 34
                    continue
                }
                -30 -> {
                    index = 80
                    continue
                }
                -29 -> {
                    vm.execute(30)
                    if (vm.condition == 0) {
                        index = 79
                        continue
                    }
                }
                -28 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(12)
                    flowToggle = vm.condition
                }
                -27 -> {
                    vm.intArgument = flowState
                    vm.execute(13)
                }
                -26 -> {
                    index = 56
                    continue
                }
                -25 -> {
                    index = 70
                    continue
                }
                -24 -> {
                    vm.execute(28)
                    if (vm.condition == 0) {
                        index = 69
                        continue
                    }
                }
                -23 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(12)
                    flowState = vm.condition
                }
                -22 -> {
                    vm.intArgument = flowToggle
                    vm.execute(13)
                }
                -21 -> {
                    vm.execute(21)
                    // This is the only normal exit. After code 21 the register must hold a
                    // non-null ByteArray, or the cast throws.
                    return vm.register as ByteArray
                }
                -20 -> {
                    index = 1
                    continue
                }
                -19 -> {
                    index = 54
                    continue
                }
                -18 -> {
                    vm.intArgument = 3
                    vm.execute(3)
                    vm.execute(4)
                    // Three values are pulled: a ByteArray and two ints. They go to a static
                    // method whose parameters are a byte array and two ints, and its result is
                    // pushed as input.
                    val source = vm.register as ByteArray?
                    vm.execute(12)
                    val from = vm.condition
                    vm.execute(12)
                    val to = vm.condition
                    val copy = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = to
                        args[1] = from
                        args[0] = source
                        val data = stringBytes!!
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(data[26].toShort(), 1162, 409, classOut)
                        val helperClass = Class.forName(classOut[0] as String)
                        val nameSeed = data[396]
                        // With stringBase 96, 0x60 or 0x410 = 0x470 = 1136 is the name offset.
                        val nameOffset = (stringBase or 0x410).toShort()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(nameSeed.toShort(), nameOffset.toInt(), 425, nameOut)
                        helperClass.getMethod(
                            nameOut[0] as String,
                            byteArrayClass,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.input = copy
                    vm.execute(1)
                }
                -17 -> {
                    index = 39
                    continue
                }
                -16 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    // One target is pulled, a no-argument Int method is called on it, and the
                    // result is pushed back with code 13.
                    val target = vm.register
                    val result = try {
                        val data = stringBytes!!
                        val classSeed = data[45]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classSeed.toShort(), (classSeed.toInt() or 0x4bc).toShort().toInt(), 401, classOut)
                        val cardClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(data[6].toShort(), 1171, 426, nameOut)
                        cardClass.getMethod(nameOut[0] as String).invoke(target) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.intArgument = result
                    vm.execute(13)
                }
                -15 -> {
                    index = 87
                    continue
                }
                -14 -> {
                    index = 89
                    continue
                }
                -13 -> {
                    vm.execute(8)
                    if (vm.condition == 0) {
                        index = 33
                        continue
                    }
                }
                -12 -> {
                    index = 59
                    continue
                }
                -11 -> {
                    index = 28
                    continue
                }
                -10 -> {
                    vm.intArgument = 6
                    vm.execute(3)
                    vm.execute(4)
                    // Six values, matching intArgument: a target, an int, a request ByteArray, an
                    // int, a response ByteArray and an IntArray. They fill the five-parameter int
                    // method below in that order.
                    val target = vm.register
                    vm.execute(12)
                    val first = vm.condition
                    vm.execute(4)
                    val request = vm.register as ByteArray?
                    vm.execute(12)
                    val second = vm.condition
                    vm.execute(4)
                    val response = vm.register as ByteArray?
                    vm.execute(4)
                    val lengths = vm.register as IntArray?
                    val result = try {
                        val args = arrayOfNulls<Any>(5)
                        args[4] = lengths
                        args[3] = response
                        args[2] = second
                        args[1] = request
                        args[0] = first
                        val data = stringBytes!!
                        val classSeed = data[45]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classSeed.toShort(), (classSeed.toInt() or 0x4bc).toShort().toInt(), 401, classOut)
                        val cardClass = Class.forName(classOut[0] as String)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(data[67].toShort(), 1178, 428, nameOut)
                        cardClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            byteArrayClass,
                            Int::class.javaPrimitiveType,
                            byteArrayClass,
                            IntArray::class.java
                        ).invoke(target, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    vm.intArgument = result
                    vm.execute(13)
                }
                -9 -> {
                    index = 82
                    continue
                }
                -8 -> {
                    index = 84
                    continue
                }
                -7 -> {
                    vm.execute(8)
                    if (vm.condition == 0) {
                        index = 15
                        continue
                    }
                }
                -6 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    vm.input = (vm.register as WiseasyV2Reader).bankCard
                    vm.execute(1)
                }
                -5 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    vm.input = (vm.register as WiseasyV2Reader).responseBuffer
                    vm.execute(1)
                }
                -4 -> {
                    vm.intArgument = 1
                    vm.execute(3)
                    vm.execute(4)
                    vm.input = (vm.register as WiseasyV2Reader).responseLength
                    vm.execute(1)
                }
                -3 -> {
                    // Two objects are pulled and passed to a static two-parameter method. Its
                    // return value is dropped, so only its side effects matter to the program.
                    vm.intArgument = 2
                    vm.execute(3)
                    vm.execute(4)
                    val first = vm.register
                    vm.execute(4)
                    val second = vm.register
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = second
                        args[0] = first
                        val data = stringBytes!!
                        val classSeed = data[26]
                        val classOut = arrayOfNulls<Any>(1)
                        decodeString(classSeed.toShort(), (classSeed.toInt() or 0x4f0).toShort().toInt(), 406, classOut)
                        val helperClass = Class.forName(classOut[0] as String)
                        val nameSeed = data[396]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(nameSeed.toShort(), (nameSeed.toInt() or 0x4cb).toShort().toInt(), 415, nameOut)
                        val methodName = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(2)
                        val firstTypeOut = arrayOfNulls<Any>(1)
                        decodeString(data[42].toShort(), 1227, typeKey, firstTypeOut)
                        types[0] = Class.forName(firstTypeOut[0] as String)
                        val secondTypeOut = arrayOfNulls<Any>(1)
                        decodeString(data[42].toShort(), splitKey.toInt(), typeKey, secondTypeOut)
                        types[1] = Class.forName(secondTypeOut[0] as String)
                        helperClass.getMethod(methodName, *types).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                -2 -> {
                    vm.input = ""
                    vm.execute(1)
                }
                -1 -> {
                    index = 50
                    continue
                }
                else -> {}
            }
            index = next
        }
    }

    companion object {
        /**
         * Both counters are reduced % 128 after adding a small constant to the other, so from the
         * starting values 0 and 1 they stay in 0..127. For example, dispatchSeed 1 gives (1 + 103)
         * % 128 = 104 for dispatchCounter.
         */
        private var dispatchCounter = 0
        private var dispatchSeed = 1
        private var shortTable: ShortArray? = null
        /**
         * This is the table decodeString sums over. It also supplies the per-call seed bytes at
         * indices 6, 17, 26, 33, 42, 45, 50, 67, 290 and 396. loadStringBytes fills it once,
         * during the companion init.
         */
        private var stringBytes: ByteArray? = null
        /**
         * It is 0 until loadStringBytes sets it to 96. stop, start and transceive OR it with
         * constants to form offsets and lengths, so those numbers depend on the table load having
         * run.
         */
        private var stringBase = 0
        /**
         * flowState starts at 0 and flowToggle at 1. Being in the companion, both are shared by
         * every reader instance and carry values from one program run to the next.
         */
        private var flowState = 0
        private var flowToggle = 0
        /**
         * decodeText XORs these three with the same 64-bit constant and keeps the low 32 bits
         * before using them as an index offset, a length adjustment and an argument to
         * prepareBuilder.
         */
        private var keyOffset = 0
        private var keyShift = 0
        private var keyMix = 0
        private var keyBytes: ByteArray? = null

        init {
            // This runs once, when the class is initialized, before the first constructor. The
            // constructor's decodeText call therefore sees the table and key fields already set.
            stringBase = 0
            System.loadLibrary("")
            loadStringBytes()
            flowState = 0
            flowToggle = 1
            keyOffset = -408006711
            keyShift = -614170269
            keyMix = -743052910
            keyBytes = byteArrayOf()
        }

        // Rebuilds a string from the key tables, one character at a time relative to the previous one.
        private fun decodeText(start: Int, shift: Short, mask: Byte, seed: Int, lengthKey: Int, out: Array<Any?>) {
            val parity = 2 % 2
            val state = DecodeState()
            val builder = StringBuilder()
            // FeitianReader.combine gives the length directly. Only a result of -1 sets fromTable,
            // and then the length is read from keyBytes if it exists, or otherwise from
            // shortTable.
            var length = FeitianReader.combine(lengthKey, keyShift)
            val fromTable: Int
            if (length == -1) {
                val counter = dispatchSeed + 103
                // Stores the counter reduced to 0..127, and so feeds the parity tests later in
                // this method.
                dispatchCounter = counter % 128
                val counterParity = counter % 2
                fromTable = 1
            } else {
                fromTable = 0
            }
            if (fromTable != 0) {
                var bytes = keyBytes
                // bytes is non-null exactly when keyBytes is, so the test below picks the keyBytes
                // branch whenever that array exists.
                if (bytes != null) {
                    val counter = dispatchCounter + 123
                    dispatchSeed = counter % 128
                    val counterParity = counter % 2
                    val size = bytes.size
                    val copy = ByteArray(size)
                    for (position in 0 until size) {
                        copy[position] = DorvovanReader.unmask(bytes[position])
                    }
                    bytes = copy
                }
                if (bytes != null) {
                    // The stored entry and keyShift are both XORed with the 64-bit constant and
                    // cut to 32 bits. The sum is then narrowed, so a keyBytes-derived length lies
                    // in -128..127 and a shortTable-derived length in -32768..32767.
                    length = ((keyBytes!![FeitianReader.combine(start, keyOffset)].toLong() xor 0x1248881cdb648151L)
                        .toInt().toByte() + (keyShift.toLong() xor 0x1248881cdb648151L).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![(keyOffset.toLong() xor 0x1248881cdb648151L).toInt() + start].toLong()
                        xor 0x1248881cdb648151L).toInt().toShort() + (keyShift.toLong() xor 0x1248881cdb648151L).toInt())
                        .toShort().toInt()
                }
            }
            // A length of zero or less skips the whole loop, and the builder stays empty.
            if (length > 0) {
                val counter = dispatchCounter + 29
                dispatchSeed = counter % 128
                val position: Int
                val extra: Int
                // The parity of the updated counter picks one of two formulas for the starting
                // position. extra adds 1 only when the length came from a table.
                if (counter % 2 == 0) {
                    position = (start ushr length) / 4 / (keyOffset.toLong() xor 0x1248881cdb648151L).toInt()
                    if (fromTable == 0) {
                        extra = 0
                    } else {
                        extra = 1
                    }
                } else {
                    position = start + length - 2 + (keyOffset.toLong() xor 0x1248881cdb648151L).toInt()
                    if (fromTable == 0) {
                        extra = 0
                    } else {
                        extra = 1
                    }
                }
                state.index = position + extra
                (VasState.prepareBuilder(state, seed, keyMix, builder) as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = keyBytes
                if (bytes != null) {
                    val size = bytes.size
                    val copy = ByteArray(size)
                    for (byteIndex in 0 until size) {
                        copy[byteIndex] = (bytes[byteIndex].toLong() xor 0x1248881cdb648151L).toInt().toByte()
                    }
                    bytes = copy
                }
                val useBytes: Int
                if (bytes != null) {
                    // The counter is updated only when keyBytes exists. useBytes then chooses
                    // between keyBytes and shortTable for every later character.
                    val byteCounter = dispatchCounter + 3
                    dispatchSeed = byteCounter % 128
                    val counterParity = byteCounter % 2
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                // count starts at 1 because one character is already appended. For length 3 the
                // loop runs with count 1 and 2, giving three characters in total.
                state.count = 1
                while (state.count < length) {
                    if (useBytes != 0) {
                        // The postfix decrement reads the entry first and then moves index down
                        // one, so the table is walked backwards, one entry per character.
                        val value = (keyBytes!![state.index--].toLong() xor 0x1248881cdb648151L).toInt().toByte()
                        // Each character is the previous code plus a delta, where the delta is the
                        // entry plus shift narrowed to a byte and then XORed with mask. For
                        // example, previous code 100 and delta -3 give code 97. Conversion to Char
                        // keeps the low 16 bits.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        val loopCounter = dispatchCounter + 57
                        dispatchSeed = loopCounter % 128
                        if (loopCounter % 2 == 0) {
                            val loopParity = 3 % 2
                        }
                    } else {
                        // The shortTable path uses the same rule, except that entry plus shift is
                        // narrowed to a Short, so the delta can be larger than a byte.
                        val value = (shortTable!![state.index--].toLong() xor 0x1248881cdb648151L).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The result goes out through the one-slot array because the method returns nothing.
            // Callers cast slot 0 to String.
            out[0] = builder.toString()
        }

        // Builds a string from running sums over the byte table.
        private fun decodeString(seed: Short, offset: Int, size: Short, out: Array<Any?>) {
            // The first byte is 119 minus the seed. Each following byte adds the next table entry
            // minus 1 to the running int. Storing a byte keeps only its low 8 bits, so the running
            // value may grow without limit.
            var value = 119 - seed
            // The size argument sets the length as 436 - size. For example, 419 gives 17 bytes and
            // 435 gives one byte, in which case the table is never read.
            val length = 436 - size
            val data = stringBytes
            var position = 1612 - offset
            val bytes = ByteArray(length)
            if (data == null) {
                value = position + value - 1
            }
            var index = 0
            while (true) {
                // position is incremented before the first read. With offset 1324, the reads
                // therefore start at table index 289, not 288.
                position++
                val following = index + 1
                bytes[index] = value.toByte()
                if (following == length) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned code 0..255, so
                    // the string has exactly length characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Table bytes are signed, so an entry in -128..-1 lowers the running value instead
                // of raising it.
                value = value + data!![position] - 1
                index = following
            }
        }

        private fun loadStringBytes() {
            val bytes = ByteArray(1775)
            System.arraycopy("".toByteArray(Charsets.ISO_8859_1), 0, bytes, 0, 1775)
            stringBytes = bytes
            // stringBase becomes 96 only after the table is stored. Offsets that OR it with
            // constants assume this has already run.
            stringBase = 96
        }

        @JvmStatic
        external fun k(first: Any?, second: Any?)

        /** The decoders' index step, called under this name by KernelUiMessageKt: it is [k]. */
        @JvmStatic
        fun nextIndex(first: Any?, second: Any?) = k(first, second)

        /** The same step, called under this name by MelveliaReader's decoder. */
        @JvmStatic
        fun advance(first: Any?, second: Any?) = k(first, second)
    }
}
