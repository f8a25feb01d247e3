/*
 * Implements NfcReader with a transceive that drives an interpreter object rather than talking to
 * the Nfc device directly. It first rebuilds an instruction list. Strings come back from
 * decodeString through one-slot arrays, classes and methods are looked up by reflection from those
 * strings, and the elements of a reflected array are turned into ints. A loop then hands each int
 * to the interpreter, which holds operand, input, output and compareResult, and answers negative
 * result codes with jumps, reflective calls, a return of the output bytes or a throw. The
 * companion fields are shared by every instance and read on each call.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class TelpoReader : NfcReader {
    companion object {
        /**
         * Held in the companion, so these values are shared by all TelpoReader instances;
         * stringStorage must be set before transceive, whose !! on it throws NullPointerException
         * otherwise.
         */
        private var stringStorage: ByteArray? = null
        private var stringOffset: Int = 0
        private var packedTypeInfo5: Int = 0
        private var packedTypeInfo7: Int = 0
        private var opTable: IntArray? = null

        @JvmStatic
        external fun b(v: Any?, `in`: Any?, funcId: Int, out: Any?, funcId2: Any?, stackOffset: Int, esp: Any?, funcId3: Any?, funcId4: Int, ebx: Any?, ecx: Any?, returnAddr: Int, edx: Any?): Int
    }

    private  var cardListener: CardListener? = null
    private lateinit var nfc: Nfc
    /**
     * The lazy delegate defers reading job until first access, after construction, although job is
     * declared below it.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO + job) }
    private val job: CompletableJob = Job()

    override fun transceive(data: ByteArray): ByteArray {
        // Built per call from this reader and the outgoing bytes; every step of the loop below
        // reads or writes its operand, input, output and compareResult fields.
        val crashReportingFallback = KernelCrashReportingFallbackSdkSentry(this, data)
        val baseByteArray = stringStorage!!
        // Negation runs on Int and is narrowed back to Byte, so a stored 5 gives -5, while -128
        // gives 128 and wraps back to -128.
        val slotOffset = (-baseByteArray[402]).toByte()
        val varargs = arrayOfNulls<Any>(1)
        // decodeString is expected to leave a String in slot 0 of the array; the cast throws
        // ClassCastException if it does not, and the same one-slot pattern repeats for every name
        // below.
        decodeString(210, 1773, slotOffset.toInt(), varargs)
        val thisStr = varargs[0] as String
        // With stringOffset 1 this gives 0x0649 (1609), and masking that with 0x01DA on the next
        // call gives 0x048 (72).
        val StringTmpShort1 = ((stringOffset or 0x0648).toShort())
        val varargs1 = arrayOfNulls<Any>(1)
        decodeString(336, StringTmpShort1, (StringTmpShort1.toInt() and 0x01DA).toByte().toInt(), varargs1)
        val encryptedString = varargs1[0] as String
        val externalStringLoader = try {
            val classNameArgs = arrayOfNulls<Any>(1)
            decodeString(321, (stringOffset or 0x0648).toShort(), baseByteArray[23].toInt(), classNameArgs)
            val loaderClass = Class.forName(classNameArgs[0] as String)
            val methodNameArgs = arrayOfNulls<Any>(1)
            decodeString(332, 1632, baseByteArray[77].toInt(), methodNameArgs)
            val methodName = methodNameArgs[0] as String
            val paramTypeArgs = arrayOfNulls<Any>(1)
            decodeString(321, (stringOffset or 0x0648).toShort(), baseByteArray[23].toInt(), paramTypeArgs)
            val paramType = Class.forName(paramTypeArgs[0] as String)
            // getMethod finds a public method taking paramType; invoke runs it on thisStr with
            // encryptedString as the argument, and the result must be an array or the cast fails.
            loaderClass.getMethod(methodName, paramType).invoke(thisStr, encryptedString) as Array<*>
        } catch (e: Throwable) {
            // Reflection wraps errors raised inside the target in InvocationTargetException, so
            // the cause is rethrown to surface the real error, or the throwable itself when it has
            // no cause; every reflective block below does the same.
            throw e.cause ?: e
        }
        // One int per array element, in order: each element goes to a static method (null
        // receiver), then a no-argument method is called on that result, whose return must be an
        // Int; the names are decoded again on every pass.
        val intArray = IntArray(externalStringLoader.size)
        for (index in externalStringLoader.indices)
            try {
                val classNameArgs = arrayOfNulls<Any>(1)
                decodeString(320, 1628, baseByteArray[23].toInt(), classNameArgs)
                val converterClass = Class.forName(classNameArgs[0] as String)
                val methodNameArgs = arrayOfNulls<Any>(1)
                decodeString(330, 1612, baseByteArray[34].toInt(), methodNameArgs)
                val methodName = methodNameArgs[0] as String
                val paramTypeArgs = arrayOfNulls<Any>(1)
                decodeString(321, (stringOffset or 0x0648).toShort(), baseByteArray[23].toInt(), paramTypeArgs)
                val paramType = Class.forName(paramTypeArgs[0] as String)
                val converted = converterClass.getMethod(methodName, paramType).invoke(null, externalStringLoader[index])
                val valueClassArgs = arrayOfNulls<Any>(1)
                decodeString(320, 1628, baseByteArray[23].toInt(), valueClassArgs)
                val valueClass = Class.forName(valueClassArgs[0] as String)
                val valueMethodArgs = arrayOfNulls<Any>(1)
                decodeString(329, 1606, baseByteArray[46].toInt(), valueMethodArgs)
                intArray[index] = valueClass.getMethod(valueMethodArgs[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        // Runs the instruction list; jumps set the next index, errors in slots 35..38 resume at 26
        var i = 0
        // The loop ends only through the -8 return or a rethrown throwable; an index past the list
        // end raises ArrayIndexOutOfBoundsException, which the catch handles like any other
        // failure.
        while (true) {
            // next defaults to the following index; only case -15 changes it, to 27.
            var next = i + 1
            val failure = try {
                // Codes -16, -13, -12, -7, -6 and -1 only jump, to 38, 39, 41, 16, 14 and 11; any
                // code not listed, including zero and positive ones, falls through to i = next.
                when (crashReportingFallback.execute(intArray[i])) {
                -16 -> {
                    i = 38
                    continue
                }
                -15 -> {
                    crashReportingFallback.execute(22)
                    val result = crashReportingFallback.compareResult
                    next = 27
                    // The condition holds only when result is 1, which jumps to index 1; any other
                    // value leaves next at 27, so the loop continues there instead of at i + 1.
                    if (result != 0 && result == 1) {
                        i = 1
                        continue
                    }
                }
                -14 -> {
                    crashReportingFallback.execute(11)
                    // This throw is caught below like any other failure, so with next in 35..38 it
                    // is handed to execute(25) instead of leaving transceive.
                    throw crashReportingFallback.output as Throwable
                }
                -13 -> {
                    i = 39
                    continue
                }
                -12 -> {
                    i = 41
                    continue
                }
                -11 -> {
                    crashReportingFallback.execute(18)
                    if (crashReportingFallback.compareResult == 0) {
                        i = 25
                        continue
                    }
                }
                -10 -> {
                    crashReportingFallback.operand = 1
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(8)
                    // Stored in the companion, so the value outlives this call and is seen by
                    // every instance.
                    packedTypeInfo7 = crashReportingFallback.compareResult
                }
                -9 -> {
                    crashReportingFallback.operand = packedTypeInfo5
                    crashReportingFallback.execute(13)
                }
                -8 -> {
                    crashReportingFallback.execute(11)
                    // The only normal exit: the interpreter's output becomes the response and must
                    // be a ByteArray, or ClassCastException goes into the catch below.
                    return crashReportingFallback.output as ByteArray
                }
                -7 -> {
                    i = 16
                    continue
                }
                -6 -> {
                    i = 14
                    continue
                }
                -5 -> {
                    // Operand 3 precedes three reads: two values through execute(4) and output,
                    // and one int through execute(8) and compareResult; these become the receiver
                    // and the ByteArray and Int arguments of the reflected call.
                    crashReportingFallback.operand = 3
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(4)
                    val local0 = crashReportingFallback.output
                    crashReportingFallback.execute(4)
                    val local1 = crashReportingFallback.output as ByteArray?
                    crashReportingFallback.execute(8)
                    val local2 = crashReportingFallback.compareResult
                    val response = try {
                        val classOffset = (stringOffset or 0x0110).toShort()
                        val classNameArgs = arrayOfNulls<Any>(1)
                        decodeString(classOffset.toInt(), (classOffset.toInt() or 0x04C8).toShort(), baseByteArray[791].toInt(), classNameArgs)
                        val targetClass = Class.forName(classNameArgs[0] as String)
                        val methodNameArgs = arrayOfNulls<Any>(1)
                        decodeString(329, 1510, baseByteArray[8].toInt(), methodNameArgs)
                        targetClass.getMethod(methodNameArgs[0] as String, ByteArray::class.java, Int::class.javaPrimitiveType)
                            .invoke(local0, local1, local2)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The call's result is handed back to the interpreter through input and
                    // execute(1).
                    crashReportingFallback.input = response
                    crashReportingFallback.execute(1)
                }
                -4 -> {
                    crashReportingFallback.operand = 1
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(4)
                    // The value read must be a TelpoReader; since nfc is lateinit, reading it
                    // before it is assigned throws UninitializedPropertyAccessException into the
                    // catch below.
                    crashReportingFallback.input = (crashReportingFallback.output as TelpoReader).nfc
                    crashReportingFallback.execute(1)
                }
                -3 -> {
                    crashReportingFallback.operand = 2
                    crashReportingFallback.execute(3)
                    crashReportingFallback.execute(4)
                    val local0 = crashReportingFallback.output
                    crashReportingFallback.execute(4)
                    val local1 = crashReportingFallback.output
                    // Calls a static two-argument method on the two values read; its return value
                    // is discarded.
                    try {
                        val classNameArgs = arrayOfNulls<Any>(1)
                        decodeString(307, (stringOffset or 0x0618).toShort(), baseByteArray[21].toInt(), classNameArgs)
                        val targetClass = Class.forName(classNameArgs[0] as String)
                        val methodNameArgs = arrayOfNulls<Any>(1)
                        decodeString(316, 1570, baseByteArray[791].toInt(), methodNameArgs)
                        val methodName = methodNameArgs[0] as String
                        val firstTypeArgs = arrayOfNulls<Any>(1)
                        decodeString(321, 1550, baseByteArray[23].toInt(), firstTypeArgs)
                        val firstType = Class.forName(firstTypeArgs[0] as String)
                        val secondTypeArgs = arrayOfNulls<Any>(1)
                        decodeString(321, (stringOffset or 0x0648).toShort(), baseByteArray[23].toInt(), secondTypeArgs)
                        val secondType = Class.forName(secondTypeArgs[0] as String)
                        targetClass.getMethod(methodName, firstType, secondType).invoke(null, local0, local1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                -2 -> {
                    crashReportingFallback.input = ""
                    crashReportingFallback.execute(1)
                }
                -1 -> {
                    i = 11
                    continue
                }
                }
                i = next
                continue
            } catch (e: Throwable) {
                e
            }
            // The range test uses next, which is i + 1 except after case -15, so otherwise it
            // covers failures at indices 34 through 37; a failure at index 36 gives next 37 and is
            // resumed, while one at index 10 gives next 11 and is rethrown.
            if (next < 35 || next > 38) {
                throw failure
            }
            // The failure is handed to the interpreter through input before execute(25), and the
            // loop then resumes at index 26.
            crashReportingFallback.input = failure
            crashReportingFallback.execute(25)
            i = 26
        }
    }



}
