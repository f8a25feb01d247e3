package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import io.weldaria.softpos.kernelsdk.`KernelCrashReporting$createSentry7$1`
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockMasterCard
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaCard
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.MockVisaMadaCard
import io.weldaria.softpos.kernelsdk.utils.toHexString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reader.InternalReaderonCardDataRetrieved1

/**
 * Implements the NfcReader contract over the companion's shared mock cards, so every instance
 * offers the same three cards and reads the same encoded tables. Per-instance state is limited to
 * the dialog, the picked card, the listener, the name and the coroutine scope.
 */
class MockReader(context: Context) : NfcReader {

    /**
     * Holds the dialog built by start so that stop can dismiss it. The readDialog interpreter can
     * also read it through its -2 case. It stays null until the coroutine in start reaches the
     * main thread, and stop sets it back to null.
     */
    private var dialog: AlertDialog? = null
    /**
     * The card that answers commands in transceive, whose -13 case pushes it onto the frame. It is
     * set by a click in the dialog or by processCard, and it stays null until one of them runs, so
     * card cases such as -57 throw if no card was picked.
     */
    private var mockCard: IMockCard? = null
    /**
     * Receives the reader's events. It is written by setCardListener and by the -2 case of
     * applyListener, and it is read by resolveCardListener. stop reports onReaderStopped to it
     * first and then clears it, so later events reach nobody until a listener is set again.
     */
    private var listener: CardListener? = null

    /**
     * Exposed as a plain Java field because of JvmField. It is filled once in init from an
     * encrypted int array and never reassigned in the shown code.
     */
    @JvmField
    var readerName: String

    /**
     * Runs on Dispatchers.Default. stop cancels only the children of this scope and not the scope
     * itself, so the same reader can be started again after a stop.
     */
    private var scope: CoroutineScope

    init {
        // Six ints carry two 16-bit chars each, which gives twelve chars. decryptString consumes
        // two ints per block, so the array length has to stay even.
        val encodedName = intArrayOf(-244470689, 1160114875, 204410280, 1289349665, -601235112, -1470400777)
        // Color.argb with all four channels at 0 packs to the int 0, so nameLength is 10 and only
        // the first 10 of the 12 decoded chars are kept.
        val nameLength = 10 - Color.argb(0, 0, 0, 0)
        // decryptString writes its result into slot 0 of this array instead of returning it, and
        // the same out-array pattern is used by every decoder here.
        val out = arrayOfNulls<Any>(1)
        decryptString(encodedName, nameLength, out)
        // intern makes equal names share one String instance, so an identity comparison on
        // readerName matches other interned copies of the same text.
        readerName = (out[0] as String).intern()
        scope = CoroutineScope(Dispatchers.Default)
    }

    /**
     * Starts the mock reader: after a short delay, the mock cards are offered
     * in a dialog on the main thread.
     *
     * @param activity Activity context needed for dialog display
     */
    override fun start(activity: Activity) {
        // The launch returns at once, so start does not block the caller while it waits before
        // showing the dialog.
        scope.launch {
            // delay is cancellable: if stop runs within these 300 ms, cancelChildren ends the
            // coroutine here and no dialog appears for that start.
            delay(300)
            // The dialog has to be built and shown on the main thread, so the UI work is moved to
            // Dispatchers.Main while the wait stays on Default.
            withContext(Dispatchers.Main) {
                // The labels come from toString of each card in mockCards, and the click index
                // `which` is used to index the same list, so label position and card stay aligned.
                // A click only stores the card; it does not notify the listener.
                dialog = AlertDialog.Builder(activity)
                    .setItems(mockCards.map { it.toString() }.toTypedArray()) { _, which ->
                        mockCard = mockCards[which]
                    }
                    .create()
                // The dialog is kept in the field before show is called, so a stop that runs after
                // this point finds it and can dismiss it.
                dialog?.show()
            }
        }
    }

    /**
     * Stops all active reader components and cleans up resources.
     *
     * @param activity Activity context for accessing resources
     */
    override fun stop(activity: Activity) {
        // Cancel a pending start, then dismiss and drop the open dialog if any
        scope.coroutineContext.cancelChildren()
        // The dialog is dismissed and then dropped, so a second stop finds null and skips this
        // block while still notifying the listener, if any.
        dialog?.let {
            it.dismiss()
            dialog = null
        }

        // Notify listener of stop completion
        listener?.onReaderStopped(this)

        // Clean up card listener reference
        this.listener = null
    }

    /**
     * Sets the external card listener for handling card events.
     *
     * @param listener The card listener implementation
     */
    override fun setCardListener(listener: CardListener) {
        // Replaces any earlier listener. A listener set before stop is cleared by stop, so callers
        // have to set it again before the next start.
        this.listener = listener
    }

    // Decodes the embedded instruction list and runs it on a fresh frame until it returns the reply.
    override fun transceive(data: ByteArray): ByteArray {
        // The frame starts out holding this reader and the command bytes. Every case below passes
        // values through its registers: operand and intResult for ints, resultObject and
        // initialObject for objects, floatInput and floatResult for floats, and longInput for
        // longs.
        val frame = InternalReaderonMessageSet1(this, data)
        // The table has to be loaded by the companion before the first transceive; if it is null,
        // the !! throws a NullPointerException before any instruction runs.
        val table = stringTable!!
        val seed = table[45].toInt()
        val textOut = arrayOfNulls<Any>(1)
        // The length key is the seed or-ed with 0xb83 and cut to 16 bits. A negative byte
        // sign-extends, so only low bits change: a seed of -128 gives -125, and decodeString then
        // builds 1012 + 125 = 1137 bytes.
        decodeString(table[102], seed, (seed or 0xb83).toShort().toInt(), textOut)
        val codeText = textOut[0] as String?
        val argKey = table[45]
        // As an offset key, 1936 makes decodeString start reading the table at 2950 - 1936 = 1014.
        val sharedSpan = 1936
        val argOut = arrayOfNulls<Any>(1)
        decodeString(argKey, (argKey.toInt() or 0x3f3).toShort().toInt(), sharedSpan, argOut)
        val codeArgument = argOut[0] as String?
        val sharedSeed = 996

        // Split the encoded text into its parts through reflection.
        val codeParts = try {
            val callArgs = arrayOf<Any?>(codeArgument)
            val classOut = arrayOfNulls<Any>(1)
            decodeString(table[1072], sharedSeed, sharedSpan, classOut)
            // The class name comes from decoding at run time. A name that does not resolve throws
            // ClassNotFoundException, which the catch below rethrows unchanged because it has no
            // cause.
            val targetClass = Class.forName(classOut[0] as String)
            // The negation runs in Int before toByte wraps it back, so a table byte of -128
            // becomes 128 and then -128 again, while 5 becomes -5.
            val nameKey = (-table[1183]).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameKey, (nameKey.toInt() or 0x3a8).toShort().toInt(), 1921, nameOut)
            val methodName = nameOut[0] as String
            val paramTypes = arrayOfNulls<Class<*>>(1)
            val paramOut = arrayOfNulls<Any>(1)
            decodeString(table[1072], sharedSeed, sharedSpan, paramOut)
            paramTypes[0] = Class.forName(paramOut[0] as String)
            // The decoded program text is the receiver, and codeArgument is the single argument.
            // The cast requires an array result, and anything else throws ClassCastException.
            targetClass.getMethod(methodName, *paramTypes).invoke(codeText, *callArgs) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so its cause is thrown to keep the original exception. Errors raised by reflection
            // itself have no cause and are thrown as they are.
            throw e.cause ?: e
        }

        // Convert every part into an instruction value.
        val code = IntArray(codeParts.size)
        var index = 0
        while (index < codeParts.size) {
            val part = codeParts[index]
            // Each part goes through two reflective calls: a static conversion method takes the
            // part, and a no-argument method on the result yields the Int.
            val value = try {
                val callArgs = arrayOf<Any?>(part)
                val bytes = stringTable!!
                // loadStringData sets stringKey to 225. Then 225 or 0x302 gives 995, so the class
                // name below is 1012 - 995 = 17 bytes long, and 225 or 0x30c gives 1005, so the
                // method name is 7 bytes long.
                val key = stringKey
                val converterSpan = 1917
                val converterOut = arrayOfNulls<Any>(1)
                // An offset key of 1917 starts the read at 2950 - 1917 = 1033 in the table.
                decodeString(bytes[1072], (key or 0x302).toShort().toInt(), converterSpan, converterOut)
                val converterClass = Class.forName(converterOut[0] as String)
                // Byte plus Int is computed in Int and then cut back to a byte, so a table byte of
                // 127 becomes -128.
                val convertKey = (bytes[1379] + 1).toByte()
                val convertOut = arrayOfNulls<Any>(1)
                decodeString(convertKey, (key or 0x30c).toShort().toInt(), 1901, convertOut)
                val convertName = convertOut[0] as String
                val convertTypes = arrayOfNulls<Class<*>>(1)
                val convertTypeOut = arrayOfNulls<Any>(1)
                decodeString(bytes[1072], sharedSeed, sharedSpan, convertTypeOut)
                convertTypes[0] = Class.forName(convertTypeOut[0] as String)
                // A null receiver in invoke means the conversion method is called as a static
                // method.
                val converted = converterClass.getMethod(convertName, *convertTypes).invoke(null, *callArgs)
                val boxOut = arrayOfNulls<Any>(1)
                decodeString(bytes[1072], (key or 0x302).toShort().toInt(), converterSpan, boxOut)
                val boxClass = Class.forName(boxOut[0] as String)
                val unboxOut = arrayOfNulls<Any>(1)
                // The length key 1004 gives an 8-byte method name, read from table position 2950 -
                // 1895 = 1055 onward.
                decodeString(bytes[1081], 1004, 1895, unboxOut)
                // A result that is not an Int throws ClassCastException, and the catch below
                // rethrows it as it is because it has no cause.
                boxClass.getMethod(unboxOut[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            code[index] = value
            index++
        }

        // The program counter indexes `code`. The loop has no exit condition and ends only through
        // the return in case -19 or through a throw.
        var pc = 0
        while (true) {
            // next is computed before the instruction runs so that the catch block can tell which
            // instruction raised an error.
            val next = pc + 1
            try {
                // Each instruction's return value selects a case. Values with no case just fall
                // through to pc = next. The jump cases set pc and continue, which skips the
                // increment at the bottom.
                when (frame.execute(code[pc])) {
                    -93 -> {
                        pc = 296
                        continue
                    }
                    -92 -> {
                        // Instruction 71 leaves a value in intResult. The first test is implied by
                        // the second, so only the value 71 jumps to 61, and every other value, 46
                        // included, jumps to 53.
                        frame.execute(71)
                        val value = frame.intResult
                        if (value != 46 && value == 71) {
                            pc = 61
                            continue
                        }
                        pc = 53
                        continue
                    }
                    -91 -> {
                        pc = 291
                        continue
                    }
                    -90 -> {
                        // Only the value 81 jumps to 167; any other value, 24 included, jumps to
                        // 156.
                        frame.execute(71)
                        val value = frame.intResult
                        if (value != 24 && value == 81) {
                            pc = 167
                            continue
                        }
                        pc = 156
                        continue
                    }
                    -89 -> {
                        pc = 286
                        continue
                    }
                    -88 -> {
                        frame.execute(71)
                        // Any value but 9 jumps to 270, and exactly 9 jumps to 135.
                        if (frame.intResult != 9) {
                            pc = 270
                            continue
                        }
                        pc = 135
                        continue
                    }
                    -87 -> {
                        pc = 281
                        continue
                    }
                    -86 -> {
                        frame.execute(71)
                        // Any value but 37 jumps to 227, and exactly 37 jumps to 132.
                        if (frame.intResult != 37) {
                            pc = 227
                            continue
                        }
                        pc = 132
                        continue
                    }
                    -85 -> {
                        pc = 115
                        continue
                    }
                    -84 -> {
                        pc = 280
                        continue
                    }
                    -83 -> {
                        // This is a conditional branch: a zero from instruction 10 jumps to 279,
                        // and a nonzero value falls through to the next instruction. The same
                        // shape recurs below with instructions 10, 13 and 55.
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 279
                            continue
                        }
                    }
                    -82 -> {
                        pc = 47
                        continue
                    }
                    -81 -> {
                        pc = 269
                        continue
                    }
                    -80 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 268
                            continue
                        }
                    }
                    -79 -> {
                        // The operand holds the number of values the case then takes. Ints come
                        // back through execute(6) and objects through execute(4), and in every
                        // case here that count matches the reads that follow.
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(6)
                        // firstSlot lives in the companion, so the value saved here survives
                        // across calls and is shared by all readers, including ones running
                        // transceive at the same time.
                        firstSlot = frame.intResult
                    }
                    -78 -> {
                        // An int goes back to the frame by setting operand and running instruction
                        // 7. Objects use initialObject with 2, floats use floatInput with 20, and
                        // longs use longInput with 29.
                        frame.operand = secondSlot
                        frame.execute(7)
                    }
                    -77 -> {
                        pc = 177
                        continue
                    }
                    -76 -> {
                        pc = 257
                        continue
                    }
                    -75 -> {
                        // A zero from instruction 55 jumps to 256, and any other value continues
                        // in order.
                        frame.execute(55)
                        if (frame.intResult == 0) {
                            pc = 256
                            continue
                        }
                    }
                    -74 -> {
                        pc = 121
                        continue
                    }
                    -73 -> {
                        pc = 238
                        continue
                    }
                    -72 -> {
                        frame.execute(55)
                        if (frame.intResult == 0) {
                            pc = 237
                            continue
                        }
                    }
                    -71 -> {
                        pc = 292
                        continue
                    }
                    -70 -> {
                        pc = 294
                        continue
                    }
                    -69 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            pc = 226
                            continue
                        }
                    }
                    -68 -> {
                        // The object taken from the frame is thrown. If it is not a Throwable, the
                        // cast throws ClassCastException instead, and either one passes through
                        // the catch below.
                        frame.execute(15)
                        throw frame.resultObject as Throwable
                    }
                    -67 -> {
                        pc = 150
                        continue
                    }
                    -66 -> {
                        pc = 218
                        continue
                    }
                    -65 -> {
                        frame.execute(55)
                        if (frame.intResult == 0) {
                            pc = 216
                            continue
                        }
                    }
                    -64 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 206
                            continue
                        }
                    }
                    -63 -> {
                        // Jumps back to instruction 1.
                        pc = 1
                        continue
                    }
                    -62 -> {
                        pc = 189
                        continue
                    }
                    -61 -> {
                        frame.execute(55)
                        if (frame.intResult == 0) {
                            pc = 188
                            continue
                        }
                    }
                    -60 -> {
                        // Saves a value into secondSlot, the shared slot that case -78 pushes
                        // back. This mirrors the pairing of -79 with -59.
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(6)
                        secondSlot = frame.intResult
                    }
                    -59 -> {
                        // Pushes the value that case -79 saved. If -79 has not run yet, the
                        // companion's initial 0 is pushed.
                        frame.operand = firstSlot
                        frame.execute(7)
                    }
                    -58 -> {
                        pc = 179
                        continue
                    }
                    -57 -> {
                        // Takes four values in order: the card, two ints and the command data.
                        // Each int is cut to its low byte, so 0x1A4 becomes 0xA4, which is -92.
                        // The card's reply is pushed as an object.
                        frame.operand = 4
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.resultObject as IMockCard?
                        frame.execute(6)
                        val p1 = frame.intResult.toByte()
                        frame.execute(6)
                        val p2 = frame.intResult.toByte()
                        frame.execute(4)
                        // The !! throws NullPointerException when no card has been picked; that
                        // error then goes through the catch at the end of the loop.
                        frame.initialObject = card!!.sendCommand(p1, p2, frame.resultObject as ByteArray)
                        frame.execute(2)
                    }
                    -56 -> {
                        pc = 167
                        continue
                    }
                    -55 -> {
                        pc = 156
                        continue
                    }
                    -54 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            pc = 155
                            continue
                        }
                    }
                    -53 -> {
                        pc = 169
                        continue
                    }
                    -52 -> {
                        pc = 207
                        continue
                    }
                    -51 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 149
                            continue
                        }
                    }
                    -50 -> {
                        // Pushes a two-int encrypted array. Case -7 turns such arrays into strings
                        // through decryptString.
                        frame.initialObject = intArrayOf(181369391, 1568162230)
                        frame.execute(2)
                    }
                    -49 -> {
                        // This is the same four-operand layout as the -57 case, but it routes the
                        // command to sendRequest.
                        frame.operand = 4
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.resultObject as IMockCard?
                        frame.execute(6)
                        val p1 = frame.intResult.toByte()
                        frame.execute(6)
                        val p2 = frame.intResult.toByte()
                        frame.execute(4)
                        // The !! throws NullPointerException when no mock card has been picked
                        // yet.
                        frame.initialObject = card!!.sendRequest(p1, p2, frame.resultObject as ByteArray)
                        frame.execute(2)
                    }
                    -48 -> {
                        pc = 282
                        continue
                    }
                    -47 -> {
                        pc = 284
                        continue
                    }
                    -46 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            pc = 120
                            continue
                        }
                    }
                    -45 -> {
                        pc = 287
                        continue
                    }
                    -44 -> {
                        pc = 289
                        continue
                    }
                    -43 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 114
                            continue
                        }
                    }
                    -42 -> {
                        // Pushes the platform's default scroll delay from ViewConfiguration as an
                        // int operand.
                        frame.operand = ViewConfiguration.getScrollDefaultDelay()
                        frame.execute(7)
                    }
                    -41 -> {
                        frame.initialObject = intArrayOf(1875716210, 1496354443)
                        frame.execute(2)
                    }
                    -40 -> {
                        pc = 175
                        continue
                    }
                    -39 -> {
                        // This is the same four-operand layout as the -57 case, but it routes the
                        // command to readRecord.
                        frame.operand = 4
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.resultObject as IMockCard?
                        frame.execute(6)
                        val p1 = frame.intResult.toByte()
                        frame.execute(6)
                        val p2 = frame.intResult.toByte()
                        frame.execute(4)
                        // The !! throws NullPointerException when no mock card has been picked
                        // yet.
                        frame.initialObject = card!!.readRecord(p1, p2, frame.resultObject as ByteArray)
                        frame.execute(2)
                    }
                    -38 -> {
                        pc = 98
                        continue
                    }
                    -37 -> {
                        pc = 88
                        continue
                    }
                    -36 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            pc = 87
                            continue
                        }
                    }
                    -35 -> {
                        pc = 101
                        continue
                    }
                    -34 -> {
                        pc = 82
                        continue
                    }
                    -33 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 81
                            continue
                        }
                    }
                    -32 -> {
                        // Takes one int and packs it with
                        // ExpandableListView.getPackedPositionForGroup into a long position for
                        // that group. The long goes back to the frame through instruction 29.
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(6)
                        frame.longInput = ExpandableListView.getPackedPositionForGroup(frame.intResult)
                        frame.execute(29)
                    }
                    -31 -> {
                        frame.initialObject = intArrayOf(-655068653, -1499900815)
                        frame.execute(2)
                    }
                    -30 -> {
                        // Two operands are popped: the card first, then the byte array that
                        // processResponse receives.
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val card = frame.resultObject as IMockCard?
                        frame.execute(4)
                        // A null card, or a second operand that is not a byte array, throws here
                        // before processResponse runs.
                        frame.initialObject = card!!.processResponse(frame.resultObject as ByteArray)
                        frame.execute(2)
                    }
                    -29 -> {
                        // Takes three values: a byte array, a start index and a count. They are
                        // passed in that order to a static method that takes (ByteArray, Int, Int)
                        // and is looked up by a decoded class and method name.
                        frame.operand = 3
                        frame.execute(3)
                        frame.execute(4)
                        val source = frame.resultObject as ByteArray?
                        frame.execute(6)
                        val start = frame.intResult
                        frame.execute(6)
                        val count = frame.intResult
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(3)
                            callArgs[2] = count
                            callArgs[1] = start
                            callArgs[0] = source
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 985, 1737, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (bytes[3] - 1).toByte()
                            // stringKey 225 or 0x308 gives 1001, so the method name is 1012 - 1001
                            // = 11 bytes long.
                            val nameSeed = (stringKey or 0x308).toShort().toInt()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, nameSeed, 1711, nameOut)
                            target.getMethod(
                                nameOut[0] as String,
                                ByteArray::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(null, *callArgs)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The reflective result is pushed as it is, null included, and later cases
                        // decide how to cast it.
                        frame.initialObject = result
                        frame.execute(2)
                    }
                    -28 -> {
                        pc = 297
                        continue
                    }
                    -27 -> {
                        pc = 299
                        continue
                    }
                    -26 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            pc = 52
                            continue
                        }
                    }
                    -25 -> {
                        pc = 64
                        continue
                    }
                    -24 -> {
                        pc = 258
                        continue
                    }
                    -23 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 46
                            continue
                        }
                    }
                    -22 -> {
                        // Takes five values in order: two objects, an int read as a boolean, an
                        // int, and one more object. They become the five arguments of a static
                        // method whose Boolean result is pushed as 1 or 0.
                        frame.operand = 5
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.resultObject
                        frame.execute(4)
                        val second = frame.resultObject
                        frame.execute(6)
                        // Any nonzero int counts as true, so 2 and -1 give true and only 0 gives
                        // false.
                        val flag = frame.intResult != 0
                        frame.execute(6)
                        val number = frame.intResult
                        frame.execute(4)
                        val last = frame.resultObject
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(5)
                            callArgs[4] = last
                            callArgs[3] = number
                            callArgs[2] = flag
                            callArgs[1] = second
                            callArgs[0] = first
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 991, 1774, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (-bytes[1183]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, 994, 1754, nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(5)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            // The primitive boolean and int types are named directly, so only the
                            // three object parameter types come from decoded names.
                            types[2] = Boolean::class.javaPrimitiveType
                            types[3] = Int::class.javaPrimitiveType
                            val lastTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, 1839, lastTypeOut)
                            types[4] = Class.forName(lastTypeOut[0] as String)
                            // A Boolean true becomes 1 and false becomes 0. A null or non-Boolean
                            // result throws, and the catch below rethrows the exception.
                            if (target.getMethod(methodName, *types).invoke(null, *callArgs) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.operand = result
                        frame.execute(7)
                    }
                    -21 -> {
                        // Takes one int and two floats, in that order, for a static method with
                        // parameters (Int, Float, Float). Its Float result goes back to the frame
                        // through floatInput and instruction 20.
                        frame.operand = 3
                        frame.execute(3)
                        frame.execute(6)
                        val number = frame.intResult
                        frame.execute(19)
                        val firstFloat = frame.floatResult
                        frame.execute(19)
                        val secondFloat = frame.floatResult
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(3)
                            callArgs[2] = secondFloat
                            callArgs[1] = firstFloat
                            callArgs[0] = number
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1145], 989, 1812, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (bytes[3] - 1).toByte()
                            // stringKey 225 or 0x302 gives 995, so the method name is 17 bytes
                            // long, read from table position 2950 - 1790 = 1160 onward.
                            val nameSeed = (stringKey or 0x302).toShort().toInt()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, nameSeed, 1790, nameOut)
                            target.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType,
                                Float::class.javaPrimitiveType
                            ).invoke(null, *callArgs) as Float
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.floatInput = result
                        frame.execute(20)
                    }
                    -20 -> {
                        frame.initialObject = intArrayOf(-1603445365, 97031744)
                        frame.execute(2)
                    }
                    -19 -> {
                        frame.execute(15)
                        // This is the only normal exit from transceive: the object from
                        // instruction 15 is returned as the reply, and a null or a non-byte-array
                        // value throws here.
                        return frame.resultObject as ByteArray
                    }
                    -18 -> {
                        pc = 248
                        continue
                    }
                    -17 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        // The popped operand must be an IMockCard. A null or a different type
                        // throws before readData runs.
                        frame.initialObject = (frame.resultObject as IMockCard).readData()
                        frame.execute(2)
                    }
                    -16 -> {
                        pc = 26
                        continue
                    }
                    -15 -> {
                        pc = 24
                        continue
                    }
                    -14 -> {
                        frame.execute(13)
                        if (frame.intResult == 0) {
                            pc = 23
                            continue
                        }
                    }
                    -13 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        // Pushes the picked card, which can be null until a card is chosen in the
                        // dialog or through processCard.
                        frame.initialObject = (frame.resultObject as MockReader).mockCard
                        frame.execute(2)
                    }
                    -12 -> {
                        pc = 29
                        continue
                    }
                    -11 -> {
                        pc = 18
                        continue
                    }
                    -10 -> {
                        frame.execute(10)
                        if (frame.intResult == 0) {
                            pc = 17
                            continue
                        }
                    }
                    -9 -> {
                        // Takes two objects as the arguments of a static two-parameter method
                        // found by reflection, and its Boolean result is pushed as 1 or 0.
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.resultObject
                        frame.execute(4)
                        val second = frame.resultObject
                        val result = try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = second
                            callArgs[0] = first
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 982, 1888, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1145], 1004, 1819, nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val typeSpan = 1839
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, typeSpan, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, typeSpan, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            if (target.getMethod(methodName, *types).invoke(null, *callArgs) as Boolean) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.operand = result
                        frame.execute(7)
                    }
                    -8 -> {
                        // Takes one object and calls a no-argument method on it, found by a
                        // decoded class and method name. The result is pushed, null included.
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        val receiver = frame.resultObject
                        val result = try {
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1081], 1006, 1824, nameOut)
                            target.getMethod(nameOut[0] as String).invoke(receiver)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        frame.initialObject = result
                        frame.execute(2)
                    }
                    -7 -> {
                        // Takes an int array and a length and decrypts them into a string. The !!
                        // throws NullPointerException if the array operand is null.
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val values = frame.resultObject as IntArray?
                        frame.execute(6)
                        val number = frame.intResult
                        val textResult = arrayOfNulls<Any>(1)
                        decryptString(values!!, number, textResult)
                        frame.initialObject = textResult[0] as String?
                        frame.execute(2)
                    }
                    -6 -> {
                        frame.operand = 3
                        frame.execute(3)
                        frame.execute(4)
                        // TextUtils.indexOf searches the text for the char from the given start
                        // index and returns -1 if it is absent.
                        val text = frame.resultObject as CharSequence?
                        frame.execute(6)
                        // The int is narrowed to a UTF-16 char, so 65 becomes 'A'.
                        val ch = frame.intResult.toChar()
                        frame.execute(6)
                        frame.operand = TextUtils.indexOf(text, ch, frame.intResult)
                        frame.execute(7)
                    }
                    -5 -> {
                        // Pushes a twenty-int encrypted array whose first two ints match the array
                        // in case -20. decryptString reads it as ten blocks of two ints.
                        frame.initialObject = intArrayOf(
                            -1603445365, 97031744, 497252378,
                            176380820, -971156757, 1350642621, 576465384, -2126457898,
                            669586340, 1614543616, 85758745, 1625130585, 918103684,
                            -1761988333, -679505988, 802278268, -931839931, -73479589,
                            796770958, -1509502042
                        )
                        frame.execute(2)
                    }
                    -4 -> {
                        frame.operand = 1
                        frame.execute(3)
                        frame.execute(4)
                        // Takes one byte array and pushes its hex text from the project's
                        // toHexString extension. A null or a non-array operand throws.
                        frame.initialObject = (frame.resultObject as ByteArray).toHexString()
                        frame.execute(2)
                    }
                    -3 -> {
                        // Takes two objects for a static two-parameter method found by reflection.
                        // The call's result is not pushed, so nothing goes back to the frame.
                        frame.operand = 2
                        frame.execute(3)
                        frame.execute(4)
                        val first = frame.resultObject
                        frame.execute(4)
                        val second = frame.resultObject
                        try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = second
                            callArgs[0] = first
                            val bytes = stringTable!!
                            val classOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1068], 982, 1888, classOut)
                            val target = Class.forName(classOut[0] as String)
                            val nameKey = (bytes[3] - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(nameKey, 991, 1859, nameOut)
                            val methodName = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            val firstTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, 1839, firstTypeOut)
                            types[0] = Class.forName(firstTypeOut[0] as String)
                            val secondTypeOut = arrayOfNulls<Any>(1)
                            decodeString(bytes[1072], sharedSeed, sharedSpan, secondTypeOut)
                            types[1] = Class.forName(secondTypeOut[0] as String)
                            target.getMethod(methodName, *types).invoke(null, *callArgs)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -2 -> {
                        frame.initialObject = ""
                        frame.execute(2)
                    }
                    -1 -> {
                        pc = 171
                        continue
                    }
                }
                // Cases that neither jump, return nor throw fall through to here, and execution
                // moves on to the next instruction.
                pc = next
            } catch (error: Throwable) {
                // Faults raised inside the guarded range are passed to the handler at 217; others propagate.
                if (next < 221 || next > 227) throw error
                // The error becomes the frame's object, instruction 79 receives it, and execution
                // resumes at 217. For example, a fault at pc 222 gives next 223, which is inside
                // 221 to 227 and is handled, while a fault at pc 100 gives next 101 and is
                // rethrown.
                frame.initialObject = error
                frame.execute(79)
                pc = 217
            }
        }
    }

    /**
     * Holds state shared by every MockReader: the mock card list, the encoded tables and their
     * keys, and counters and slots that the interpreters read and write. None of it is guarded by
     * locks, so concurrent readers see one another's writes.
     */
    companion object {
        /**
         * decryptString moves this counter and decodeCounterSeed with steps taken modulo 128.
         */
        private var decodeCounter = 0
        private var decodeCounterSeed = 1
        /**
         * Holds the key schedule in masked form. decryptString unmasks a copy of it on each call
         * through MockVisaCard.unmaskKey and leaves this array itself unchanged.
         */
        private var keySchedule: IntArray? = null
        /**
         * Holds the encoded bytes read by decodeString. A read starts at 2950 minus the offset key
         * and moves forward one byte per output byte.
         */
        private var stringTable: ByteArray? = null
        /**
         * applyListener and readDialog or this into their length keys. With 0, or-ing 0x302 gives
         * 770 and a 242-byte decode, and or-ing 0x30c gives 780 and a 232-byte decode.
         */
        private var stringOffset = 0
        private var initCounter = 0
        private var initCounterSeed = 0
        private var vmCounter = 0
        private var vmCounterSeed = 0
        /**
         * Lists the three cards in the order Visa, Visa Mada, MasterCard. The dialog indices in
         * start follow this order, so index 0 picks MockVisaCard.
         */
        private var mockCards: List<IMockCard>

        init {
            stringOffset = 0
            // The key schedule is set up before any string is decrypted, because decryptString
            // requires it through the !! on the unmasked keys.
            initKeySchedule()
            initCounter = 0
            initCounterSeed = 1
            vmCounter = 0
            vmCounterSeed = 1
            loadStringData()
            // Built once for the whole process. readCards hands this same list to every reader.
            mockCards = listOf(MockVisaCard(), MockVisaMadaCard(), MockMasterCard())
            // With initCounterSeed at 1, the step is 74 and initCounter becomes 74 % 128 = 74.
            val step = initCounterSeed + 73
            initCounter = step % 128
            val parity = step % 2
        }

        // Picks one of the two accessors through an opaque predicate over the arguments.
        @JvmStatic
        fun dispatch(first: Int, second: Int, third: Int, fourth: Int, args: Array<Any?>, fifth: Int, sixth: Int): Any? {
            // All arithmetic here is Int and wraps on overflow, so the weighted sums are exact
            // modulo 2^32 and not true integer values.
            val notEither = (fifth or third).inv()
            val nand = first.inv() or third.inv()
            val mask = nand.inv() or fifth
            // With all arguments 0, notEither and mixed are both -1 and mask is 0, so the
            // +1233194106 and -1233194106 terms in the test below cancel out.
            val mixed = (third or first).inv() or (fifth.inv() or first).inv() or (nand or fifth).inv()
            val sum = first + fifth + fourth + -101282902 * sixth + -829309908 * second
            val sumSquared = sum * sum
            val weighted = first * 1745018779 + 1790267665 + fifth * 1745018779 + notEither * -58 + mask * -116 +
                    mixed * 58 + fourth * 1745018721 + sixth * -1587019414 + second * -1871011668 +
                    sumSquared * 1017511936
            if (first * 42798203 - 224002048 + 42798203 * fifth + -1233194106 * notEither + 1828579084 * mask +
                1233194106 * mixed + -1190395904 * fourth + 1710751744 * sixth + -1643118592 * second +
                -1134166016 * sumSquared + weighted * weighted * -1139146752 != 1
            ) {
                // Any result other than 1 reads the dialog. In both branches, args[0] has to be a
                // MockReader or null, or the cast in the chosen interpreter throws.
                return readDialog(args)
            }
            // Only a result of exactly 1 stores the listener, which applyListener takes from
            // args[1].
            return applyListener(args)
        }

        // Decrypts a string packed two chars per int with a 16-round Feistel cipher over the key schedule.
        private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
            val zero = 2 % 2
            // The state object carries the block index and the left and right halves, and the
            // round helpers read and update these fields in place.
            val state = InternalReaderonCardDataRetrieved1()
            val block = CharArray(4)
            // Each int yields two 16-bit chars, so n ints decode to 2n chars before the result is
            // cut to `length`.
            val chars = CharArray(data.size * 2)
            var keys = keySchedule
            if (keys != null) {
                val count = keys.size
                val decoded = IntArray(count)
                for (k in 0 until count) {
                    val step = decodeCounterSeed + 7
                    decodeCounter = step % 128
                    val parity = step % 2
                    decoded[k] = MockVisaCard.unmaskKey(keys[k])
                }
                // Only the size of the unmasked copy is used below. The !! on the next line throws
                // if the key schedule was never set.
                keys = decoded
            }
            val size = keys!!.size
            val roundKeys = IntArray(size)
            var sourceKeys = keySchedule
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val decoded = IntArray(count)
                for (k in 0 until count) {
                    val step = decodeCounter + 69
                    decodeCounterSeed = step % 128
                    val parity = step % 2
                    decoded[k] = MockVisaCard.unmaskKey(sourceKeys[k])
                }
                sourceKeys = decoded
            }
            // Copies the unmasked keys into roundKeys. This array is the one passed to reverseKeys
            // before and after each block, so keySchedule itself is never mutated.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, size)
            state.index = 0
            while (state.index < data.size) {
                val step = decodeCounter + 87
                decodeCounterSeed = step % 128
                val parity = step % 2
                // shr 16 followed by toChar keeps bits 16 to 31, and toChar on the plain int keeps
                // bits 0 to 15. For example, 0x00410042 splits into 'A' and 'B'.
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                // Rebuilding from the two 16-bit halves gives back the original int, so left
                // equals data[index] and right equals data[index + 1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                InternalReaderonCardDataRetrieved1.reverseKeys(roundKeys)
                var round = 0
                while (round < 16) {
                    val roundStep = decodeCounterSeed + 19
                    decodeCounter = roundStep % 128
                    if (roundStep % 2 != 0) {
                        // Each round XORs the round key into the left half, mixes the result
                        // through roundFunction and combine, and then swaps the halves.
                        state.left = state.left xor roundKeys[round]
                        val mixed = `KernelCrashReporting$createSentry7$1`.combine(
                            state,
                            InternalReaderonCardDataRetrieved1.roundFunction(state.left), state,
                            state
                        )
                        state.left = state.right
                        state.right = mixed
                        round += 70
                        continue
                    }
                    state.left = state.left xor roundKeys[round]
                    val mixed = `KernelCrashReporting$createSentry7$1`.combine(
                        state,
                        InternalReaderonCardDataRetrieved1.roundFunction(state.left), state,
                        state
                    )
                    state.left = state.right
                    state.right = mixed
                    round++
                }
                // Swaps the halves back after the last round, because the round loop always ends
                // with a swap.
                val swap = state.left
                state.left = state.right
                state.right = swap
                // Whitens the halves with keys 16 and 17, so the round key array needs at least 18
                // entries, or this throws ArrayIndexOutOfBoundsException.
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                val leftOut = state.left
                val rightOut = state.right
                // ushr 16 fills with zeros so the high char keeps exactly bits 16 to 31, even for
                // a negative half.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                InternalReaderonCardDataRetrieved1.reverseKeys(roundKeys)
                // The four chars of this block are written at index * 2, so block k fills chars 4k
                // to 4k + 3 whenever the index moves by two ints per block.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                InternalReaderonCardDataRetrieved1.advance(state, state)
            }
            // Keeps only the first `length` chars. A length larger than 2 × data.size throws, and
            // for readerName it keeps 10 of 12.
            out[0] = String(chars, 0, length)
        }

        // Opcode interpreter: the program is parsed from a decoded string; case -2 stores the listener on the reader.
        private fun applyListener(args: Array<Any?>): Any? {
            var pc = 0
            // A first argument that is not a MockReader, or a second one that is not a
            // CardListener, throws ClassCastException before any decoding starts.
            val reader = args[0] as MockReader?
            val listener = args[1] as CardListener?
            val machine = InternalReaderonMessageSet1(reader, listener)
            val table = stringTable!!
            val receiverSeed = table[102]
            val receiverOut = arrayOfNulls<Any>(1)
            // Reads start at 2950 - 1106 = 1844. The length key is the seed or-ed with 0x38c, so a
            // seed of -128 gives -116 and a decode of 1128 bytes.
            decodeString(receiverSeed, (receiverSeed.toInt() or 0x38c).toShort().toInt(), 1106, receiverOut)
            val opcodeText = receiverOut[0] as String
            val argumentSeed = table[45]
            val sharedOffsetKey: Short = 1936
            val argumentOut = arrayOfNulls<Any>(1)
            decodeString(argumentSeed, (argumentSeed.toInt() or 0x3f3).toShort().toInt(), sharedOffsetKey.toInt(), argumentOut)
            val splitArgument = argumentOut[0] as String
            // Set by whichever parse step fails. The code after the loop unwraps it, so a parse
            // failure always ends in a throw.
            lateinit var failure: Throwable
            // The do-while(false) only provides the label, so that break@block can jump straight
            // to the rethrow after the loop.
            block@ do {
                var classLengthKey: Short = 0
                val parts: Array<Any?> = try {
                    val splitArgs = arrayOf<Any?>(splitArgument)
                    val classSeed = table[1072]
                    classLengthKey = 996
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), classOut)
                    val textClass = Class.forName(classOut[0] as String)
                    val methodSeed = (-table[1183]).toByte()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodSeed, (methodSeed.toInt() or 0x3a8).toShort().toInt(), 1921, methodOut)
                    val splitName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramSeed = table[1072]
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    textClass.getMethod(splitName, *paramTypes).invoke(opcodeText, *splitArgs) as Array<Any?>
                } catch (thrown: Throwable) {
                    failure = thrown
                    break@block
                }
                val opcodes = IntArray(parts.size)
                var index = 0
                // The same loop first fills `opcodes` one part per pass and then runs the program
                // once every part is converted, so pc starts at 0.
                while (true) {
                    if (index < parts.size) {
                        val part = parts[index]
                        val intValue: Int = try {
                            val valueArgs = arrayOf(part)
                            val valueTable = stringTable!!
                            val parserClassSeed = valueTable[1072]
                            val offset = stringOffset
                            val valueOffsetKey: Short = 1917
                            val parserClassOut = arrayOfNulls<Any>(1)
                            decodeString(parserClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), parserClassOut)
                            val parserClass = Class.forName(parserClassOut[0] as String)
                            val parseSeed = (valueTable[1379] + 1).toByte()
                            val parseOut = arrayOfNulls<Any>(1)
                            decodeString(parseSeed, (offset or 0x30c).toShort().toInt(), 1901, parseOut)
                            val parseName = parseOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramSeed = valueTable[1072]
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val boxed = parserClass.getMethod(parseName, *paramTypes).invoke(null, *valueArgs)
                            val boxedClassSeed = valueTable[1072]
                            val boxedClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxedClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), boxedClassOut)
                            val boxedClass = Class.forName(boxedClassOut[0] as String)
                            val unboxSeed = valueTable[1081]
                            val unboxOut = arrayOfNulls<Any>(1)
                            decodeString(unboxSeed, 1004, 1895, unboxOut)
                            boxedClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
                        } catch (thrown: Throwable) {
                            failure = thrown
                            // Leaves the filling loop. Since the do-while condition is false,
                            // control goes on to the rethrow of `failure`.
                            break
                        }
                        opcodes[index] = intValue
                        index++
                        pc = 0
                        continue
                    }
                    // The program runs until case -5 returns or an instruction throws outside the
                    // handled range.
                    while (true) {
                        val next = pc + 1
                        try {
                            when (machine.execute(opcodes[pc])) {
                                -14 -> {
                                    pc = 28
                                    continue
                                }
                                -13 -> {
                                    machine.execute(71)
                                    // Any value but 65 jumps to 21, and exactly 65 jumps to 1.
                                    if (machine.intResult != 65) {
                                        pc = 21
                                        continue
                                    }
                                    pc = 1
                                    continue
                                }
                                -12 -> {
                                    machine.operand = 1
                                    machine.execute(3)
                                    machine.execute(4)
                                    // Kotlin's hashCode on a nullable value returns 0 for null, so
                                    // a null operand pushes 0 instead of throwing.
                                    machine.operand = machine.resultObject.hashCode()
                                    machine.execute(7)
                                }
                                -11 -> {
                                    machine.execute(15)
                                    throw machine.resultObject as Throwable
                                }
                                -10 -> {
                                    pc = 29
                                    continue
                                }
                                -9 -> {
                                    pc = 31
                                    continue
                                }
                                -8 -> {
                                    machine.execute(55)
                                    if (machine.intResult == 0) {
                                        pc = 19
                                        continue
                                    }
                                }
                                -7 -> {
                                    machine.operand = 1
                                    machine.execute(3)
                                    machine.execute(6)
                                    // Writes into the shared counter vmCounterSeed, so the
                                    // readDialog interpreter sees this value too.
                                    vmCounterSeed = machine.intResult
                                }
                                -6 -> {
                                    machine.operand = vmCounter
                                    machine.execute(7)
                                }
                                -5 -> return null
                                -4 -> {
                                    pc = 10
                                    continue
                                }
                                -3 -> {
                                    pc = 8
                                    continue
                                }
                                -2 -> {
                                    // Takes the reader and then the listener. The listener cast
                                    // allows null, so a null operand clears the reader's listener,
                                    // while a null reader throws.
                                    machine.operand = 2
                                    machine.execute(3)
                                    machine.execute(4)
                                    val target = machine.resultObject as MockReader
                                    machine.execute(4)
                                    target.listener = machine.resultObject as CardListener?
                                }
                                -1 -> {
                                    pc = 5
                                    continue
                                }
                                else -> {
                                }
                            }
                            pc = next
                        } catch (thrown: Throwable) {
                            // A fault at pc 25 gives next 26, which is inside 24 to 28, so it is
                            // handled and execution resumes at 20. A fault at pc 30 gives next 31
                            // and propagates.
                            if (next < 24 || next > 28) {
                                throw thrown
                            }
                            machine.initialObject = thrown
                            machine.execute(79)
                            pc = 20
                        }
                    }
                }
            } while (false)
            // InvocationTargetException and similar wrappers are unwrapped, so the caller sees the
            // exception the reflective target actually threw.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        // Opcode interpreter: the program is parsed from a decoded string; case -5 returns the reader's dialog.
        private fun readDialog(args: Array<Any?>): Any? {
            var pc = 0
            val reader = args[0] as MockReader?
            val machine = InternalReaderonMessageSet1(reader)
            val table = stringTable!!
            val receiverSeed = table[102]
            // The offset key is table byte 45. The length key of 878 gives a 1012 - 878 = 134-byte
            // program text.
            val receiverOffsetKey = table[45].toShort()
            val receiverOut = arrayOfNulls<Any>(1)
            decodeString(receiverSeed, 878, receiverOffsetKey.toInt(), receiverOut)
            val opcodeText = receiverOut[0] as String
            val argumentSeed = table[45]
            val sharedOffsetKey: Short = 1936
            val argumentOut = arrayOfNulls<Any>(1)
            decodeString(argumentSeed, (argumentSeed.toInt() or 0x3f3).toShort().toInt(), sharedOffsetKey.toInt(), argumentOut)
            val splitArgument = argumentOut[0] as String
            lateinit var failure: Throwable
            block@ do {
                var classLengthKey: Short = 0
                val parts: Array<Any?> = try {
                    val splitArgs = arrayOf<Any?>(splitArgument)
                    val classSeed = table[1072]
                    classLengthKey = 996
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), classOut)
                    val textClass = Class.forName(classOut[0] as String)
                    val methodSeed = (-table[1183]).toByte()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodSeed, (methodSeed.toInt() or 0x3a8).toShort().toInt(), 1921, methodOut)
                    val splitName = methodOut[0] as String
                    val paramTypes = arrayOfNulls<Class<*>>(1)
                    val paramSeed = table[1072]
                    val paramOut = arrayOfNulls<Any>(1)
                    decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                    paramTypes[0] = Class.forName(paramOut[0] as String)
                    textClass.getMethod(splitName, *paramTypes).invoke(opcodeText, *splitArgs) as Array<Any?>
                } catch (thrown: Throwable) {
                    failure = thrown
                    break@block
                }
                val opcodes = IntArray(parts.size)
                var index = 0
                while (true) {
                    if (index < parts.size) {
                        val part = parts[index]
                        val intValue: Int = try {
                            val valueArgs = arrayOf(part)
                            val valueTable = stringTable!!
                            val parserClassSeed = valueTable[1072]
                            val offset = stringOffset
                            val valueOffsetKey: Short = 1917
                            val parserClassOut = arrayOfNulls<Any>(1)
                            decodeString(parserClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), parserClassOut)
                            val parserClass = Class.forName(parserClassOut[0] as String)
                            val parseSeed = (valueTable[1379] + 1).toByte()
                            val parseOut = arrayOfNulls<Any>(1)
                            decodeString(parseSeed, (offset or 0x30c).toShort().toInt(), 1901, parseOut)
                            val parseName = parseOut[0] as String
                            val paramTypes = arrayOfNulls<Class<*>>(1)
                            val paramSeed = valueTable[1072]
                            val paramOut = arrayOfNulls<Any>(1)
                            decodeString(paramSeed, classLengthKey.toInt(), sharedOffsetKey.toInt(), paramOut)
                            paramTypes[0] = Class.forName(paramOut[0] as String)
                            val boxed = parserClass.getMethod(parseName, *paramTypes).invoke(null, *valueArgs)
                            val boxedClassSeed = valueTable[1072]
                            val boxedClassOut = arrayOfNulls<Any>(1)
                            decodeString(boxedClassSeed, (offset or 0x302).toShort().toInt(), valueOffsetKey.toInt(), boxedClassOut)
                            val boxedClass = Class.forName(boxedClassOut[0] as String)
                            val unboxSeed = valueTable[1081]
                            val unboxOut = arrayOfNulls<Any>(1)
                            decodeString(unboxSeed, 1004, 1895, unboxOut)
                            boxedClass.getMethod(unboxOut[0] as String).invoke(boxed) as Int
                        } catch (thrown: Throwable) {
                            failure = thrown
                            break
                        }
                        opcodes[index] = intValue
                        index++
                        pc = 0
                        continue
                    }
                    while (true) {
                        val next = pc + 1
                        try {
                            when (machine.execute(opcodes[pc])) {
                                -18 -> {
                                    pc = 35
                                    continue
                                }
                                -17 -> {
                                    machine.execute(71)
                                    // Any value but 51 jumps to 7, and exactly 51 jumps to 20.
                                    if (machine.intResult != 51) {
                                        pc = 7
                                        continue
                                    }
                                    pc = 20
                                    continue
                                }
                                -16 -> {
                                    pc = 1
                                    continue
                                }
                                -15 -> {
                                    pc = 34
                                    continue
                                }
                                -14 -> {
                                    machine.execute(55)
                                    if (machine.intResult == 0) {
                                        pc = 33
                                        continue
                                    }
                                }
                                -13 -> {
                                    machine.operand = 1
                                    machine.execute(3)
                                    machine.execute(6)
                                    // Writes the shared counter that the applyListener interpreter
                                    // also writes in its -7 case.
                                    vmCounterSeed = machine.intResult
                                }
                                -12 -> {
                                    machine.operand = vmCounter
                                    machine.execute(7)
                                }
                                -11 -> {
                                    machine.execute(15)
                                    throw machine.resultObject as Throwable
                                }
                                -10 -> {
                                    pc = 36
                                    continue
                                }
                                -9 -> {
                                    pc = 38
                                    continue
                                }
                                -8 -> {
                                    machine.execute(10)
                                    if (machine.intResult == 0) {
                                        pc = 18
                                        continue
                                    }
                                }
                                -7 -> {
                                    machine.operand = 1
                                    machine.execute(3)
                                    machine.execute(6)
                                    // Writes the shared vmCounter, which the -12 case pushes back.
                                    vmCounter = machine.intResult
                                }
                                -6 -> {
                                    machine.operand = vmCounterSeed
                                    machine.execute(7)
                                }
                                -5 -> {
                                    machine.execute(15)
                                    // This is the only normal exit. The cast allows null, so the
                                    // caller gets null when the reader has no dialog.
                                    return machine.resultObject as AlertDialog?
                                }
                                -4 -> {
                                    pc = 25
                                    continue
                                }
                                -3 -> {
                                    pc = 9
                                    continue
                                }
                                -2 -> {
                                    machine.operand = 1
                                    machine.execute(3)
                                    machine.execute(4)
                                    // Pushes the reader's dialog, which is null before start's
                                    // coroutine shows one and again after stop.
                                    machine.initialObject = (machine.resultObject as MockReader).dialog
                                    machine.execute(2)
                                }
                                -1 -> {
                                    pc = 4
                                    continue
                                }
                                else -> {
                                }
                            }
                            pc = next
                        } catch (thrown: Throwable) {
                            // A fault at pc 22 gives next 23, which is inside 21 to 25, so it is
                            // handled and execution resumes at 19. A fault at pc 26 gives next 27
                            // and propagates.
                            if (next < 21 || next > 25) {
                                throw thrown
                            }
                            machine.initialObject = thrown
                            machine.execute(79)
                            pc = 19
                        }
                    }
                }
            } while (false)
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        // Decodes a string from the byte table: each byte is the previous one minus the next table byte, minus one.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeString(seed: Byte, lengthKey: Int, offsetKey: Int, out: Array<Any?>) {
            // The first output byte is seed + 44, computed in Int and cut to a byte on storage, so
            // a seed of 10 gives 54.
            var current = seed + 44
            // The first table byte read is at 2950 - offsetKey + 1, because position is
            // incremented before each read. An offset key of 1936 first reads index 1015.
            var position = 2950 - offsetKey
            val table = stringTable
            // The output holds 1012 - lengthKey bytes, so a length key of 996 gives 16 bytes, and
            // any key above 1012 throws NegativeArraySizeException.
            val bytes = ByteArray(1012 - lengthKey)
            val last = 1011 - lengthKey
            var index: Int
            if (table == null) {
                current = last + -current - 1
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // Only the low 8 bits are stored, so a running value of 300 stores 44 and a value
                // of -200 stores 56.
                bytes[index] = current.toByte()
                if (index == last) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 turns each
                    // byte's unsigned value into the char with that code, which gives Latin-1
                    // text.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                index++
                current = current + -table!![position] - 1
            }
        }
        /**
         * Set to 225 by loadStringData. transceive ors it into length keys, so or-ing 0x302 gives
         * 995 and a 17-byte decode.
         */
        private var stringKey: Int = 0
        private var state: Int = 0
        /**
         * Saved by case -79 and pushed back by case -59 of transceive. Being in the companion, it
         * carries values between calls and between readers.
         */
        private var firstSlot: Int = 0
        /**
         * Saved by case -60 and pushed back by case -78 of transceive, and shared in the same way
         * as firstSlot.
         */
        private var secondSlot: Int = 0

        // Fills the encoded string table from its Latin-1 literal and sets its key.
        @JvmStatic
        internal fun loadStringData() {
            val bytes = ByteArray(3084)
            // ISO-8859-1 maps each char from 0 to 255 to the byte with that value, so the table
            // keeps the literal's char codes one for one.
            System.arraycopy(""
                    .toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 3084)
            stringTable = bytes
            // This key is or-ed into length keys throughout transceive, so changing it changes
            // every name that transceive decodes.
            stringKey = 225
        }

        private var readerState = 0
        private var readerStep = 0

        /**
         * Holds a second, smaller encoded table, used only by decode and loadMockCards and
         * separate from stringTable.
         */
        private var table: ByteArray? = null
        private var tableMarker = 0
        /**
         * Pushed by case -6 of loadMockCards.
         */
        private var flagSeed: Int
        /**
         * Written by case -7 of loadMockCards from the step machine's flag.
         */
        private var lastStatus: Int

        init {
            // Fills `table` before any call to decode or loadMockCards can need it.
            initTable()
            flagSeed = 0
            lastStatus = 1
        }

        // Rebuilds a string from the lookup table and stores it in out[0]
        private fun decode(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
            // Reads start at 124 - s, so s = 120 starts at index 4, and each step reads the
            // current index before moving on.
            var position = 124 - s
            val source = table
            var current = b + 44
            // The output holds 80 - s1 bytes, so s1 = 64 gives 16 bytes and s1 = 75 gives 5 bytes.
            val result = ByteArray(80 - s1)
            val last = 79 - s1
            var index: Int
            if (source == null) {
                current = current - position + 2
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = current.toByte()
                if (index == last) {
                    // Each byte becomes the char with its unsigned value under ISO-8859-1, so the
                    // text is exactly as long as the array.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                current = current - source!![position] + 2
                position++
            }
        }

        /**
         * Sets the table and tableMarker together. decode reads `table`, so this has to run before
         * the first decode, which the companion's second init block ensures.
         */
        internal fun initTable() {
            table = byteArrayOf(88, 110, 96, -36, -2, 7, 1, -3, 8, 1, -4, 9, -4, 8, -5, 9, 1, -5, 10, -6, 10, 1,
                -6, 11, 1, -7, 12, -9, 13, -10, 14, 1, -8, 13, -3, 2, 7, -3, 1, 8, 1, -9, 14, 1, -10, 15, 1, -2, 3,
                6, 1, -2, 2, 7, 1, -3, 8, -3, -1, 10, -3, -2, 11, 1, -4, 9, 1, -2, 1, 8, -3, -4, 13, 1, -2, 0, 9,
                -3, -5, 14, 1, -2, 0, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 5, 6, 5, -9, 11,
                -19, 23, 53, -60, 13, -11, 9, 59, -25, -35, -4, 17, 0, 4, -11, 23, -9, -7, 18, 24, -21, -3, -4, 32,
                -9, -9, -7, 18)
            tableMarker = 35
        }

        /**
         * Runs a step program on an InternalReaderonUpdateUIRequested1 bound to the companion.
         * Case -2 loads readCards() into its result, and case -5 returns the object register as
         * the card list.
         */
        fun loadMockCards(): List<IMockCard> {
            val requested = InternalReaderonUpdateUIRequested1(this)
            val bytes = table!!
            val b = bytes[6]
            val b1 = bytes[75]
            val out = arrayOfNulls<Any>(1)
            // With s = 120, reading starts at index 4, and the program text is 80 - b1 bytes long,
            // taken from table byte 75.
            decode(b, 120, b1.toShort(), out)
            var index = 0
            val text = out[0] as String
            val b2 = bytes[75]
            val out1 = arrayOfNulls<Any>(1)
            // The byte is or-ed with 0x29 and then cut back to a byte, so a negative b2 stays
            // negative and produces a longer output.
            decode(b2, (b2.toInt() or 0x29).toByte().toShort(), 79, out1)
            val argument = out1[0] as String
            val b3: Byte = 62
            val b4: Byte = 41
            val b5: Byte = 64
            // The run block evaluates to the Throwable of the first failing parse step. A
            // successful run never leaves the block normally, because it returns from
            // loadMockCards inside the step loop.
            val failure: Throwable = run {
                val parts = try {
                    val args = arrayOf<Any?>(argument)
                    val typeName = arrayOfNulls<Any>(1)
                    decode(b3, b4.toShort(), b5.toShort(), typeName)
                    val type = Class.forName(typeName[0] as String)
                    val methodName = arrayOfNulls<Any>(1)
                    // decode(71, 26, 75) reads from index 98 and yields a 5-byte method name.
                    decode(71, 26, 75, methodName)
                    val name = methodName[0] as String
                    val paramTypeName = arrayOfNulls<Any>(1)
                    decode(b3, b4.toShort(), b5.toShort(), paramTypeName)
                    val paramTypes = arrayOf<Class<*>>(Class.forName(paramTypeName[0] as String))
                    type.getMethod(name, *paramTypes).invoke(text, *args) as Array<*>
                } catch (e: Throwable) {
                    return@run e
                }
                val codes = IntArray(parts.size)
                var i1 = 0
                while (i1 < parts.size) {
                    val element = parts[i1]
                    val value = try {
                        val args = arrayOf<Any?>(element)
                        // 62 and 0x57 gives 22, and 22 or 0x29 gives 63, so this decode reads from
                        // index 102 and returns 17 bytes.
                        val b6 = (b3.toInt() and 0x57).toByte()
                        val b7 = (b6.toInt() or 0x29).toByte()
                        val typeName = arrayOfNulls<Any>(1)
                        decode(b3, b6.toShort(), b7.toShort(), typeName)
                        val type = Class.forName(typeName[0] as String)
                        val currentTable = table!!
                        val b8 = currentTable[49]
                        val methodName = arrayOfNulls<Any>(1)
                        // The length key 73 gives a 7-byte method name, and table byte 49 sets the
                        // read start at 124 minus that byte.
                        decode(74, b8.toShort(), 73, methodName)
                        val name = methodName[0] as String
                        val paramTypeName = arrayOfNulls<Any>(1)
                        decode(b3, b4.toShort(), b5.toShort(), paramTypeName)
                        val paramTypes = arrayOf<Class<*>>(Class.forName(paramTypeName[0] as String))
                        val parsed = type.getMethod(name, *paramTypes).invoke(null, *args)
                        val valueTypeName = arrayOfNulls<Any>(1)
                        decode(b3, b6.toShort(), b7.toShort(), valueTypeName)
                        val valueType = Class.forName(valueTypeName[0] as String)
                        val b9 = currentTable[75]
                        val valueMethodName = arrayOfNulls<Any>(1)
                        // The length key is table byte 75 or-ed with 0x48 and kept as a byte, so
                        // the name is 80 minus that value long.
                        decode(61, b9.toShort(), (b9.toInt() or 0x48).toByte().toShort(), valueMethodName)
                        valueType.getMethod(valueMethodName[0] as String).invoke(parsed) as Int
                    } catch (e: Throwable) {
                        return@run e
                    }
                    codes[i1] = value
                    i1++
                    index = 0
                }
                // Runs the step sequence read from the decoded codes
                while (true) {
                    val next = index + 1
                    try {
                        when (requested.runUpdateStep(codes[index])) {
                            -13 -> {
                                index = 22
                                continue
                            }
                            -12 -> {
                                requested.runUpdateStep(16)
                                // Any flag but 20 jumps to 18, and exactly 20 jumps to 1.
                                if (requested.flag != 20) {
                                    index = 18
                                    continue
                                }
                                index = 1
                                continue
                            }
                            -11 -> {
                                requested.runUpdateStep(5)
                                // A non-Throwable register throws ClassCastException instead, and
                                // either error then goes through the catch below.
                                throw requested.objectRegister as Throwable
                            }
                            -10 -> {
                                index = 23
                                continue
                            }
                            -9 -> {
                                index = 25
                                continue
                            }
                            -8 -> {
                                requested.runUpdateStep(13)
                                // A zero flag from step 13 jumps to 16, and any other value
                                // continues in order.
                                if (requested.flag == 0) {
                                    index = 16
                                    continue
                                }
                            }
                            -7 -> {
                                requested.intValue = 1
                                requested.runUpdateStep(9)
                                requested.runUpdateStep(10)
                                // Stores the step machine's flag into the shared lastStatus.
                                lastStatus = requested.flag
                            }
                            -6 -> {
                                requested.intValue = flagSeed
                                requested.runUpdateStep(6)
                            }
                            -5 -> {
                                requested.runUpdateStep(5)
                                @Suppress("UNCHECKED_CAST")
                                return requested.objectRegister as List<IMockCard>
                            }
                            -4 -> {
                                index = 8
                                continue
                            }
                            -3 -> {
                                index = 6
                                continue
                            }
                            -2 -> {
                                // Puts the shared three-card list into the machine's result
                                // register before step 1 consumes it.
                                requested.result = MockReader.readCards()
                                requested.runUpdateStep(1)
                            }
                            -1 -> {
                                index = 3
                                continue
                            }
                        }
                        index = next
                    } catch (e: Throwable) {
                        // A fault at index 20 gives next 21, which is inside 19 to 22, so the
                        // error goes to step 19 and execution resumes at 17. A fault at index 5
                        // gives next 6 and is rethrown.
                        if (next < 19 || next > 22) {
                            throw e
                        }
                        requested.result = e
                        requested.runUpdateStep(19)
                        index = 17
                    }
                }
                @Suppress("UNREACHABLE_CODE")
                throw IllegalStateException("the step loop ends only by return or throw")
            }
            // Unwraps InvocationTargetException from the reflective parse so that the caller sees
            // the target's own exception.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * Key schedule of the string cipher. Its table is not in the tree, so it is declared here
         * only with the caller's signature.
         */
        private fun initKeySchedule(): Unit = throw UnsupportedOperationException("hidden decoder not in the tree")

        /** The mock cards offered by every MockReader. */
        @JvmStatic
        fun readCards(): List<IMockCard> = mockCards

        /** Whether the activity the reader works in can still show its dialog. */
        @JvmStatic
        fun checkActivity(reader: MockReader, activity: Activity): Boolean {
            // The dialog can be shown only while the activity is neither finishing nor destroyed,
            // so either flag makes this false.
            return !activity.isFinishing && !activity.isDestroyed
        }

        /** The listener set on the reader. */
        @JvmStatic
        fun resolveCardListener(reader: MockReader): CardListener? {
            // Returns null before setCardListener has run and again after stop clears the
            // listener.
            return reader.listener
        }

        /** The mock card picked in the dialog becomes the card that answers the reader's commands. */
        @JvmStatic
        fun processCard(reader: MockReader, card: IMockCard) {
            // Has the same effect as a click in the dialog. It neither dismisses the dialog nor
            // notifies the listener, and a later click replaces this card.
            reader.mockCard = card
        }
    }
}
