/*
 * Implements NfcReader around an RFCardModule: initialize gets the module from openRfCardModule,
 * then opens and closes it once. openRfCardModule uses buildString on bytes of the shared
 * companion table to produce class names, method names and a program text. It splits that text by
 * a reflective call, turns each piece into an Int opcode and steps a KernelCountry interpreter
 * through them. The interpreter's negative results either move the step index or make the host
 * side run a reflective call, read a field, or move values between the interpreter and the
 * companion's savedRegister and savedStatus. Companion state is shared by every instance, so
 * stringData must be set before initialize runs.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import com.newland.sdk.me.DeviceManager
import com.newland.sdk.module.rfcard.RFCardModule
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class NewlandReader : NfcReader {

    /**
     * Holds the last listener passed to setListener.
     */
    private var cardListener: CardListener? = null

    private var deviceManager: DeviceManager? = null

    /**
     * A SupervisorJob lets one failing child of scope fail without cancelling its siblings, while
     * cancelling job itself cancels every child.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Coroutines started in scope run on the shared Default thread pool and belong to job.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + job)

    override fun initialize(activity: Activity) {
        // Any exception raised while the interpreter builds the module propagates out of
        // initialize, and open is then never reached.
        val device = openRfCardModule()
        device.open()
        device.close()
    }

    private fun openRfCardModule(): RFCardModule {
        // The interpreter is given this reader, so opcode results can later hand the same object
        // back for case -2.
        val country = KernelCountry(this)
        // Throws NullPointerException if the companion table was never set, and the reads below
        // reach index 824, so the table needs at least 825 bytes.
        val data = stringData!!
        val programByte = data[93]
        val programOut = arrayOfNulls<Any>(1)
        // Byte.toInt sign-extends, so a negative byte stays negative after the or; for a byte of
        // -128 the third argument is -128 or 0x9c = -100.
        buildString(273, programByte.toInt(), (programByte.toInt() or 0x9c).toShort(), programOut)
        val programText = programOut[0] as String?
        val textType: Short = 113
        val keyByte = data[32]
        val keyOut = arrayOfNulls<Any>(1)
        buildString(textType, keyByte.toInt(), keyByte.toShort(), keyOut)
        val programKey = keyOut[0] as String?

        // Splits the decoded program into its parts by reflection
        val parts = try {
            val classOut = arrayOfNulls<Any>(1)
            buildString(textType, data[175].toInt(), data[156].toShort(), classOut)
            val textClass = Class.forName(classOut[0] as String)
            val nameOut = arrayOfNulls<Any>(1)
            // The first argument depends on the companion's stringSeed, so this name changes with
            // that field.
            buildString((stringSeed and 0x3a0).toShort(), 71, data[5].toShort(), nameOut)
            val methodName = nameOut[0] as String
            val paramOut = arrayOfNulls<Any>(1)
            buildString(textType, data[175].toInt(), data[156].toShort(), paramOut)
            // The returned array must be non-null, or the cast throws and the exception is
            // rethrown by the handler below.
            textClass.getMethod(methodName, Class.forName(paramOut[0] as String))
                .invoke(programText, programKey) as Array<*>
        } catch (e: Throwable) {
            // Method.invoke wraps a thrown exception in one whose cause is the real error, so
            // callers see the underlying exception; one with no cause is rethrown as is.
            throw e.cause ?: e
        }

        // Turns every part into an opcode by reflection
        val opcodes = IntArray(parts.size)
        // Opcodes keep the order of the parts, so position i in the program is index i in opcodes.
        for (i in parts.indices) {
            val part = parts[i]
            opcodes[i] = try {
                val classOut = arrayOfNulls<Any>(1)
                buildString(132, data[175].toInt(), data[209].toShort(), classOut)
                val numberClass = Class.forName(classOut[0] as String)
                val nameCode: Short = 148
                val nameOut = arrayOfNulls<Any>(1)
                // The second argument is 148 ushr 1 = 74, which fits in a byte unchanged.
                buildString(nameCode, (nameCode.toInt() ushr 1).toByte().toInt(), data[13].toShort(), nameOut)
                val parseName = nameOut[0] as String
                val paramOut = arrayOfNulls<Any>(1)
                buildString(textType, data[175].toInt(), data[156].toShort(), paramOut)
                // A null receiver works only for a static method, so the name built here must
                // resolve to one.
                val parsed = numberClass.getMethod(parseName, Class.forName(paramOut[0] as String))
                    .invoke(null, part)
                val valueClassOut = arrayOfNulls<Any>(1)
                buildString(132, data[175].toInt(), data[209].toShort(), valueClassOut)
                val valueClass = Class.forName(valueClassOut[0] as String)
                val valueNameOut = arrayOfNulls<Any>(1)
                buildString(154, data[184].toInt(), data[18].toShort(), valueNameOut)
                // The result is unboxed to Int, so a method that returns any other type fails here
                // with ClassCastException.
                valueClass.getMethod(valueNameOut[0] as String).invoke(parsed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Runs the opcodes on the interpreter; an exception thrown at steps 29 to 32
        // is handed back to the program, any other one propagates
        var index = 0
        while (true) {
            // next is taken before the opcode runs, so both the normal advance and the range check
            // in the handler use the position of the opcode that ran, not any jump target.
            val next = index + 1
            try {
                // Non-negative results and any code not listed fall through to the normal advance
                // to next, as do -20 and -14 when their test does not jump.
                when (country.execute(opcodes[index])) {
                    -24 -> {
                        index = 43
                        continue
                    }
                    -23 -> {
                        // Chooses between two targets from the interpreter's int result: 1 jumps
                        // to 14, any other value jumps to 28.
                        country.execute(21)
                        if (country.intResult == 1) {
                            index = 14
                            continue
                        }
                        index = 28
                        continue
                    }
                    -22 -> {
                        index = 1
                        continue
                    }
                    -21 -> {
                        index = 42
                        continue
                    }
                    -20 -> {
                        // With a result of 0 this jumps to 41; otherwise execution continues at
                        // next.
                        country.execute(19)
                        if (country.intResult == 0) {
                            index = 41
                            continue
                        }
                    }
                    -19 -> {
                        country.intArgument = 1
                        country.execute(3)
                        country.execute(18)
                        // Stored in the companion, so the value outlives this call and is shared
                        // by every reader instance.
                        savedRegister = country.intResult
                    }
                    -18 -> {
                        // Hands back the value saved under -13, while -12 hands back the one saved
                        // under -19.
                        country.intArgument = savedStatus
                        country.execute(13)
                    }
                    -17 -> {
                        country.execute(11)
                        // A non-Throwable object here fails with ClassCastException instead of the
                        // intended throw.
                        throw country.objectResult as Throwable
                    }
                    -16 -> {
                        index = 44
                        continue
                    }
                    -15 -> {
                        index = 46
                        continue
                    }
                    -14 -> {
                        country.execute(29)
                        if (country.intResult == 0) {
                            index = 26
                            continue
                        }
                    }
                    -13 -> {
                        country.intArgument = 1
                        country.execute(3)
                        country.execute(18)
                        savedStatus = country.intResult
                    }
                    -12 -> {
                        country.intArgument = savedRegister
                        country.execute(13)
                    }
                    -11 -> {
                        country.execute(11)
                        // The only exit from the loop that returns normally; every other way out
                        // is an exception.
                        return country.objectResult as RFCardModule
                    }
                    -10 -> {
                        index = 32
                        continue
                    }
                    -9 -> {
                        index = 16
                        continue
                    }
                    -8 -> {
                        country.intArgument = 1
                        country.execute(3)
                        country.execute(4)
                        // Feeds the value just read straight back into the interpreter.
                        country.objectArgument = country.objectResult
                        country.execute(2)
                    }
                    -7 -> {
                        country.intArgument = 2
                        country.execute(3)
                        country.execute(4)
                        val first = country.objectResult
                        country.execute(4)
                        val second = country.objectResult
                        // Reads two values in turn after requesting two, then passes them to a
                        // static method found by reflection.
                        try {
                            val classOut = arrayOfNulls<Any>(1)
                            buildString(161, data[171].toInt(), data[161].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            // Subtracting 1 works in Int before toByte wraps the result, so a byte
                            // of -128 gives -129, which becomes 127.
                            buildString(554, (data[126] - 1).toByte().toInt(), data[28].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val firstParamOut = arrayOfNulls<Any>(1)
                            buildString(210, data[175].toInt(), data[156].toShort(), firstParamOut)
                            val firstParam = Class.forName(firstParamOut[0] as String)
                            val secondParamOut = arrayOfNulls<Any>(1)
                            buildString(textType, data[175].toInt(), data[156].toShort(), secondParamOut)
                            val secondParam = Class.forName(secondParamOut[0] as String)
                            // The static call's return value is dropped; only its side effects and
                            // exceptions matter.
                            targetClass.getMethod(methodName, firstParam, secondParam)
                                .invoke(null, first, second)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    -6 -> {
                        country.objectArgument = ""
                        country.execute(2)
                    }
                    -5 -> {
                        country.intArgument = 2
                        country.execute(3)
                        country.execute(4)
                        val target = country.objectResult
                        country.execute(4)
                        val argument = country.objectResult
                        val result = try {
                            // The or keeps every bit of 0x13c whatever stringSeed holds, and the
                            // mask on the next line keeps only the low bits of that code.
                            val classCode = (stringSeed or 0x13c).toShort()
                            val classOut = arrayOfNulls<Any>(1)
                            buildString(classCode, (classCode.toInt() and 0x37).toByte().toInt(), data[206].toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(538, data[824].toInt(), data[209].toShort(), nameOut)
                            val methodName = nameOut[0] as String
                            val paramOut = arrayOfNulls<Any>(1)
                            buildString(469, (data[126] - 1).toByte().toInt(), (-data[262]).toShort(), paramOut)
                            // Instance call on the first value read, with the second value as its
                            // single argument; the result goes back to the interpreter below.
                            targetClass.getMethod(methodName, Class.forName(paramOut[0] as String))
                                .invoke(target, argument)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        country.objectArgument = result
                        country.execute(2)
                    }
                    -4 -> {
                        val classOut = arrayOfNulls<Any>(1)
                        buildString(469, (data[126] - 1).toByte().toInt(), (-data[262]).toShort(), classOut)
                        val ownerClass = Class.forName(classOut[0] as String)
                        val fieldOut = arrayOfNulls<Any>(1)
                        // Negating a byte of -128 gives 128, which toByte wraps back to -128.
                        buildString(500, (-data[127]).toByte().toInt(), data[28].toShort(), fieldOut)
                        // Reads a static public field, since get receives a null owner.
                        country.objectArgument = ownerClass.getField(fieldOut[0] as String).get(null)
                        country.execute(2)
                    }
                    -3 -> {
                        country.intArgument = 1
                        country.execute(3)
                        country.execute(4)
                        val target = country.objectResult
                        val result = try {
                            val classOut = arrayOfNulls<Any>(1)
                            buildString(430, (data[126] - 1).toByte().toInt(), (-data[262]).toShort(), classOut)
                            val targetClass = Class.forName(classOut[0] as String)
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(461, data[824].toInt(), data[15].toShort(), nameOut)
                            // A no-argument instance method is called on the value taken from the
                            // interpreter, and its result is passed back.
                            targetClass.getMethod(nameOut[0] as String).invoke(target)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        country.objectArgument = result
                        country.execute(2)
                    }
                    -2 -> {
                        country.intArgument = 1
                        country.execute(3)
                        country.execute(4)
                        // Fails with ClassCastException unless the object handed back is a
                        // NewlandReader, such as the one given to KernelCountry above.
                        country.objectArgument = (country.objectResult as NewlandReader).deviceManager
                        country.execute(2)
                    }
                    -1 -> {
                        index = 11
                        continue
                    }
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // With next in 29 to 32 the exception goes back to the program; for example, an
                // error at index 28 gives next 29 and jumps to 27, while one at index 32 gives
                // next 33 and propagates.
                if (next < 29 || next > 32) {
                    throw e
                }
                country.objectArgument = e
                // The exception object is passed to the interpreter before it runs step 36, so the
                // program can inspect it.
                country.execute(36)
                index = 27
                continue
            }
            index = next
        }
    }

    override fun transceive(command: ByteArray): ByteArray {
        TODO("Not yet implemented")
    }

    override fun setListener(listener: CardListener) {
        // Replaces any listener set earlier; only one is held at a time.
        cardListener = listener
    }

    override fun startListen() {
        TODO("Not yet implemented")
    }

    override fun close() {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * Shared by all readers and read by openRfCardModule, which requires it to be non-null.
         */
        private var stringData: ByteArray? = null
        private var stringSeed = 0
        private var savedRegister = 0
        private var savedStatus = 0

        /**
         * Callers pass a one-element array and read slot 0 back as a String, either a class name,
         * a method or field name, or program text.
         */
        private fun buildString(index: Short, key: Int, salt: Short, mapDefineClass: Array<Any?>) {
            TODO("Not yet implemented")
        }
    }
}
