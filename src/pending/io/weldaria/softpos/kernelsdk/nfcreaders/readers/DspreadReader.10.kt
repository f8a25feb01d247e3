/*
 * Builds a list of device strings for this NfcReader by running a table of integer instructions
 * held inside USBClass.getDeviceList. It decodes class names, method names and literal strings
 * from the companion keyTable through decodeFromTable, reflectively obtains an array, and turns
 * each element into an Int to form the program. A loop passes each entry to an
 * InternalReadercancelReading1 instance, and the Int that comes back picks a case. A case either
 * jumps to another entry or performs one step: it reads operands from that instance, makes a
 * reflective, TextUtils, View or state-field call, and hands the result back. Steps share state
 * through the USBClass companion (usbManager, deviceMap, permissionIntent, requestCode,
 * retryCount), so the order of entries in the program decides what each later step sees, and only
 * the case for result -63 returns.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.PendingIntent
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CoroutineScope
import java.util.ArrayList
import java.util.HashMap

/**
 * Takes the CoroutineScope and Context required by NfcReader as overriding constructor properties;
 * the device list itself is built by the nested USBClass, whose getDeviceList takes its own
 * Context argument.
 */
class DspreadReader(
    override val scope: CoroutineScope,
    override val context: Context
) : NfcReader {

    private var hasInitializedCardListener = false
    private var cardListener: CardListener? = null
    private var posService: QPOSService? = null

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * reader, so the reader must be constructed on a thread that has one, such as the main thread;
     * otherwise construction throws a RuntimeException.
     */
    private val handler = Handler()

    /**
     * Keeps all of its mutable state in its companion object rather than in instances, so every
     * USBClass instance and every getDeviceList call share usbManager, deviceMap,
     * permissionIntent, requestCode, retryCount and the key values.
     */
    class USBClass {

        // The suppression covers the casts to HashMap<String, UsbDevice> and ArrayList<String>; at
        // runtime these check only the outer class, so an element of another type would fail
        // later, when it is read. The function returns null when the value handed back for result
        // -63 is null.
        @Suppress("UNCHECKED_CAST")
        fun getDeviceList(context: Context): ArrayList<String>? {
            // A new interpreter instance is made on each call and receives this USBClass and the
            // context; every case below exchanges values with it only through intArgument,
            // objectArgument, intValue and objectValue around execute calls.
            val reading = InternalReadercancelReading1(this, context)

            // Decodes one string from the key table.
            fun decoded(first: Int, second: Int, key: Byte): String? {
                // decodeFromTable writes its result into the single slot of this array; if it
                // leaves the slot empty, decoded returns null.
                val out = arrayOfNulls<Any>(1)
                // The key byte widens to Short with its sign kept, so a byte of -5 arrives as -5,
                // not as 251.
                decodeFromTable(first, second, key.toShort(), out)
                return out[0] as String?
            }

            // Failures of reflective calls are rethrown as their cause when they have one.
            fun <T> unwrapped(block: () -> T): T =
                try {
                    block()
                } catch (e: Throwable) {
                    // Reflective invoke and newInstance wrap any exception thrown by the called
                    // code in InvocationTargetException; rethrowing the cause lets callers see the
                    // real exception. An exception without a cause, such as a
                    // NoSuchMethodException from getMethod, propagates unchanged. Because
                    // Throwable is caught, errors are rethrown the same way.
                    throw e.cause ?: e
                }

            // Key bytes are read as signed values in -128..127. keyTable must be set before this
            // call, because reading an unset lateinit property throws
            // UninitializedPropertyAccessException. Later cases index up to 1484, so they need a
            // table of at least 1485 bytes.
            val first = keyTable[8].toInt()
            val second = keyTable[38].toInt()
            // The third key is second with bits 0x49 set, then cut to its low 8 bits; for example,
            // if second were 2, then 2 or 0x49 gives 0x4B, which is 75.
            val receiver = decoded(first, second, (second or 0x49).toByte())
            val baseKey = 1230
            val nextKey = baseKey + 1
            // nextKey is 1231 (0x4CF); masking with 0x17a keeps 0x04A, so the key byte passed is
            // 74.
            val argument = decoded(baseKey, nextKey, (nextKey and 0x17a).toByte())
            // 1230 is 0x4CE; the 0x1ff0 mask clears its low four bits, giving 0x4C0 = 1216. The
            // pair (1230, 1216) is decoded here and in many cases below to name a parameter class.
            val classKey = baseKey and 0x1ff0
            // The same value is used again as the second key of the field name read by the -102
            // case.
            val nameKey = 1227

            // Invokes a one-argument instance method on receiver, a decoded String, passing the
            // decoded argument. invoke throws IllegalArgumentException unless receiver is an
            // instance of owner, and the cast throws ClassCastException unless the result is an
            // array; the array's length sets the program size.
            val parts = unwrapped {
                val owner = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                val name = decoded(1245, nameKey, keyTable[180])
                // Decoded from the same inputs as owner, so the method is looked up as taking one
                // parameter of the owner's own class.
                val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                owner.getMethod(name, paramType).invoke(receiver, argument) as Array<*>
            }

            // Entries keep the order of the array elements. An empty array gives an empty program,
            // and the first program[pc] read then throws ArrayIndexOutOfBoundsException.
            val program = IntArray(parts.size)
            for (index in parts.indices) {
                val item = parts[index]
                // Each element goes through a static one-argument method (invoke gets a null
                // receiver), and the object it returns is then asked for an Int through a
                // no-argument method. owner and valueOwner are decoded from the same inputs, so
                // both calls use one class.
                program[index] = unwrapped {
                    val base = keyBase
                    // The second key is keyBase or 0x414, narrowed to Short. While keyBase is at
                    // its initial 0 this gives 1044; bits of keyBase above 16 are lost, and bit 15
                    // makes the key negative.
                    val owner = Class.forName(decoded(1249, (base or 0x414).toShort().toInt(), keyTable[51]))
                    val name = decoded(1265, 1225, keyTable[38])
                    val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                    val boxed = owner.getMethod(name, paramType).invoke(null, item)
                    val valueOwner = Class.forName(decoded(1249, (base or 0x414).toShort().toInt(), keyTable[51]))
                    // The cast is to a non-null Int, so a null return or a return of another type
                    // ends getDeviceList with an exception.
                    valueOwner.getMethod(decoded(1271, 1224, keyTable[27])).invoke(boxed) as Int
                }
            }

            // Each entry selects an operation; by default the next entry follows, jumps pick another one.
            var pc = 0
            // Runs until the case for result -63 returns or an exception escapes; nothing else
            // leaves this loop.
            while (true) {
                // Jump targets are absolute indices into program; for example, result -146
                // continues at entry 328. Every target has to be below program.size, otherwise the
                // next program[pc] read throws ArrayIndexOutOfBoundsException.
                var next = pc + 1
                // The entry value is passed to execute, and only the Int that comes back chooses
                // the case. Any result not matched below, including non-negative ones, takes the
                // empty else branch and moves on to pc + 1.
                when (reading.execute(program[pc])) {
                    -146 -> next = 328
                    -145 -> {
                        reading.execute(60)
                        // Two-way branches call execute(60) and test intValue: here 16 continues
                        // at entry 100, and any other value at 94.
                        next = if (reading.intValue != 16) 94 else 100
                    }
                    -144 -> next = 323
                    -143 -> {
                        reading.execute(60)
                        val value = reading.intValue
                        // value != 0 is implied by value == 1, so only 1 reaches 115; 0, 2 or -1
                        // all continue at 250.
                        next = if (value != 0 && value == 1) 115 else 250
                    }
                    -142 -> next = 318
                    -141 -> {
                        reading.execute(60)
                        val value = reading.intValue
                        // The first test is implied by the second, so only 75 reaches 110; 57, 0
                        // or any other value continues at 105.
                        next = if (value != 57 && value == 75) 110 else 105
                    }
                    -140 -> next = 313
                    -139 -> {
                        reading.execute(60)
                        val value = reading.intValue
                        // Same shape as the -143 case: 1 continues at 133, every other value at
                        // 121.
                        next = if (value != 0 && value == 1) 133 else 121
                    }
                    -138 -> next = 308
                    -137 -> {
                        reading.execute(60)
                        // Here any nonzero intValue continues at 143, and only 0 continues at 138.
                        next = if (reading.intValue != 0) 143 else 138
                    }
                    -136 -> next = 303
                    -135 -> {
                        reading.execute(60)
                        // 2 selects entry 158; any other value selects 153.
                        next = if (reading.intValue != 2) 153 else 158
                    }
                    -134 -> next = 298
                    -133 -> {
                        reading.execute(60)
                        // Nonzero continues at 83 and zero at 270; entry 83 is also the fixed
                        // target of result -110.
                        next = if (reading.intValue != 0) 83 else 270
                    }
                    -132 -> next = 293
                    -131 -> {
                        reading.execute(60)
                        val value = reading.intValue
                        // Only 1 reaches 133, the same entry the -139 case uses for 1; other
                        // values continue at 64, which result -35 also targets.
                        next = if (value != 0 && value == 1) 133 else 64
                    }
                    -130 -> next = 167
                    -129 -> next = 292
                    -128 -> {
                        reading.execute(20)
                        // One-sided branch: after execute(20), a zero intValue jumps to 291 and
                        // any other value falls through to pc + 1. Other one-sided cases follow
                        // the same rule with execute codes 16, 23, 25, 27 and 33.
                        if (reading.intValue == 0) next = 291
                    }
                    -127 -> next = 78
                    -126 -> next = 281
                    -125 -> {
                        reading.execute(23)
                        if (reading.intValue == 0) next = 280
                    }
                    -124 -> next = 227
                    -123 -> next = 269
                    -122 -> {
                        reading.execute(23)
                        if (reading.intValue == 0) next = 268
                    }
                    -121 -> next = 88
                    -120 -> next = 260
                    -119 -> {
                        reading.execute(20)
                        if (reading.intValue == 0) next = 259
                    }
                    -118 -> {
                        // Operand cases share one protocol. intArgument is set to the operand
                        // count and execute(3) is called; then each operand is fetched with
                        // execute(7) for an int, read from intValue, or execute(4) for an object,
                        // read from objectValue. Results are handed back through objectArgument
                        // with execute(2), or through intArgument with execute(8).
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(7)
                        // Keeps the operand in the companion, so it survives beyond this
                        // getDeviceList call; the -112 case hands it back.
                        requestCode = reading.intValue
                    }
                    -117 -> {
                        reading.intArgument = retryCount
                        // Hands back retryCount, which the -113 case stores.
                        reading.execute(8)
                    }
                    -116 -> next = 236
                    -115 -> next = 249
                    -114 -> {
                        reading.execute(23)
                        if (reading.intValue == 0) next = 248
                    }
                    -113 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(7)
                        // retryCount stays at 0 until this case runs.
                        retryCount = reading.intValue
                    }
                    -112 -> {
                        reading.intArgument = requestCode
                        reading.execute(8)
                    }
                    -111 -> next = 158
                    -110 -> next = 83
                    -109 -> next = 1
                    -108 -> {
                        reading.intArgument = 3
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(4)
                        val firstArg = reading.objectValue
                        reading.execute(4)
                        val secondArg = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1925, 1219, keyTable[51]))
                            val name = decoded(1937, 1229, keyTable[10])
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            // target is the receiver; both parameter classes come from the same
                            // decoded pair (1327, 1216). The result, which may be null, is handed
                            // back as an object.
                            owner.getMethod(name, firstType, secondType).invoke(target, firstArg, secondArg)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -107 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.objectValue
                        reading.execute(4)
                        val secondArg = reading.objectValue
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            // Negating the byte gives an Int, which toByte wraps: -(-128) is 128,
                            // which becomes -128 again, while -(5) stays -5.
                            val name = decoded(1899, 1205, (-keyTable[1342]).toByte())
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // invoke gets null as its receiver, so the method must be static. Its
                            // return value is discarded, and no execute(2) or execute(8) follows.
                            owner.getMethod(name, firstType, secondType).invoke(null, firstArg, secondArg)
                        }
                    }
                    -106 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        reading.objectArgument = reading.objectValue
                        reading.execute(2)
                    }
                    -105 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        // deviceMap is lateinit: if the -18 case has not stored a map yet, this
                        // read throws UninitializedPropertyAccessException. The cast throws unless
                        // the operand is the USBClass companion, which the -16 case hands out.
                        reading.objectArgument = (reading.objectValue as USBClass.Companion).deviceMap
                        reading.execute(2)
                    }
                    -104 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(4)
                        val arg = reading.objectValue
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1870, 1204, keyTable[51]))
                            val name = decoded(1897, 1229, keyTable[1237])
                            val paramType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            // The Boolean result becomes 1 or 0 before it is handed back as an
                            // int; the -46 and -36 cases do the same. A null result would throw on
                            // the cast.
                            if (owner.getMethod(name, paramType).invoke(target, arg) as Boolean) 1 else 0
                        }
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -103 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val bytes = reading.objectValue as ByteArray?
                        reading.execute(4)
                        val extra = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            val extraType = Class.forName(decoded(1847, 1208, keyTable[51]))
                            // The constructor is looked up with exactly ByteArray and extraType as
                            // its parameters, and it receives the array (possibly null) and the
                            // second operand.
                            owner.getDeclaredConstructor(ByteArray::class.java, extraType).newInstance(bytes, extra)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -102 -> {
                        val owner = Class.forName(decoded(1824, 1212, keyTable[45]))
                        // Takes no operands. getField finds only public fields, including
                        // inherited ones, and get(null) requires the field to be static.
                        val value = owner.getField(decoded(1843, nameKey, keyTable[1376])).get(null)
                        reading.objectArgument = value
                        reading.execute(2)
                    }
                    -101 -> {
                        reading.intArgument = 3
                        reading.execute(3)
                        reading.execute(4)
                        val bytes = reading.objectValue as ByteArray?
                        reading.execute(7)
                        val offset = reading.intValue
                        reading.execute(7)
                        val length = reading.intValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1788, 1205, keyTable[45]))
                            // Static call with parameters (byte[], int, int): the array comes
                            // first, then the two ints in the order they were read.
                            owner.getMethod(
                                decoded(1814, 1221, (-keyTable[1342]).toByte()),
                                ByteArray::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            ).invoke(null, bytes, offset, length)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -100 -> next = 231
                    -99 -> next = 198
                    -98 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1773, 1773 and 0x1dd0, keyTable[51]))
                            // The method name comes from the same inputs (1271, 1224) as the
                            // element conversion above. The owner is keyed by (1773, 1216),
                            // because 1773 (0x6ED) and 0x1dd0 gives 0x4C0.
                            owner.getMethod(decoded(1271, 1224, keyTable[27])).invoke(target) as Int
                        }
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -97 -> next = 196
                    -96 -> next = 194
                    -95 -> {
                        reading.execute(33)
                        if (reading.intValue == 0) next = 193
                    }
                    -94 -> next = 190
                    -93 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(7)
                        val value = reading.intValue
                        val result = unwrapped {
                            // Uses the same owner and method-name inputs as the element
                            // conversion, but looks up the overload that takes a primitive int.
                            // The operand is boxed for invoke, and the static result is handed
                            // back as an object.
                            val key = (keyBase or 0x414).toShort().toInt()
                            val owner = Class.forName(decoded(1249, key, keyTable[51]))
                            owner.getMethod(decoded(1265, 1225, keyTable[38]), Int::class.javaPrimitiveType)
                                .invoke(null, value)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -92 -> {
                        // Eight operands, in order: the target, four ints, a byte array and two
                        // ints. The last seven are passed as the method's arguments, and its Int
                        // result is handed back.
                        reading.intArgument = 8
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(7)
                        val arg0 = reading.intValue
                        reading.execute(7)
                        val arg1 = reading.intValue
                        reading.execute(7)
                        val arg2 = reading.intValue
                        reading.execute(7)
                        val arg3 = reading.intValue
                        reading.execute(4)
                        val bytes = reading.objectValue as ByteArray?
                        reading.execute(7)
                        val arg5 = reading.intValue
                        reading.execute(7)
                        val arg6 = reading.intValue
                        val result = unwrapped {
                            // Worked keys: 1720 (0x6B8) and 0x1dee is 0x4A8 = 1192; on the next
                            // line, 1759 (0x6DF) and 0x1de1 is 0x4C1 = 1217.
                            val owner = Class.forName(decoded(1720, 1720 and 0x1dee, keyTable[1237]))
                            val name = decoded(1759, 1759 and 0x1de1, (-keyTable[1342]).toByte())
                            owner.getMethod(
                                name,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, ByteArray::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            ).invoke(target, arg0, arg1, arg2, arg3, bytes, arg5, arg6) as Int
                        }
                        reading.intArgument = result
                        reading.execute(8)
                    }
                    -91 -> next = 188
                    -90 -> next = 181
                    -89 -> {
                        reading.execute(33)
                        if (reading.intValue == 0) next = 180
                    }
                    -88 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(4)
                        val arg = reading.objectValue
                        val result = unwrapped {
                            // 1525 (0x5F5) and 0x1ebb gives 0x4B1 = 1201. The -62, -46 and -32
                            // cases decode their owner class from the same pair.
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            // While keyBase is 0, keyBase or 0x604 narrows to 1540.
                            val name = decoded((keyBase or 0x604).toShort().toInt(), 1222, keyTable[13])
                            val paramType = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            owner.getMethod(name, paramType).invoke(target, arg)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -87 -> next = 172
                    -86 -> next = 282
                    -85 -> {
                        reading.execute(16)
                        if (reading.intValue == 0) next = 166
                    }
                    -84 -> next = 224
                    -83 -> next = 239
                    -82 -> next = 304
                    -81 -> next = 306
                    -80 -> {
                        reading.execute(16)
                        if (reading.intValue == 0) next = 152
                    }
                    -79 -> next = 162
                    -78 -> next = 148
                    -77 -> {
                        reading.execute(23)
                        if (reading.intValue == 0) next = 147
                    }
                    -76 -> next = 143
                    -75 -> next = 309
                    -74 -> next = 311
                    -73 -> {
                        reading.execute(16)
                        if (reading.intValue == 0) next = 137
                    }
                    -72 -> next = 294
                    -71 -> next = 296
                    -70 -> {
                        reading.execute(27)
                        if (reading.intValue == 0) next = 132
                    }
                    -69 -> next = 133
                    -68 -> next = 127
                    -67 -> {
                        reading.execute(25)
                        if (reading.intValue == 0) next = 126
                    }
                    -66 -> next = 314
                    -65 -> next = 316
                    -64 -> {
                        reading.execute(25)
                        if (reading.intValue == 0) next = 120
                    }
                    -63 -> {
                        reading.execute(28)
                        // The only return: execute(28) is called and objectValue is then returned.
                        // A null value returns null, and the cast checks only that a non-null
                        // value is an ArrayList.
                        return reading.objectValue as ArrayList<String>?
                    }
                    -62 -> {
                        reading.intArgument = 3
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(4)
                        val firstArg = reading.objectValue
                        reading.execute(4)
                        val secondArg = reading.objectValue
                        unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            val name = decoded(1695, (keyBase or 0x414).toShort().toInt(), keyTable[30])
                            val firstType = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            val secondType = Class.forName(decoded(1450, 1207, keyTable[1237]))
                            // Three object operands, the first being the receiver; the method's
                            // result is discarded.
                            owner.getMethod(name, firstType, secondType).invoke(target, firstArg, secondArg)
                        }
                    }
                    -61 -> {
                        // Hands back the PendingIntent stored by the -26 case, or null if that
                        // case has not run yet.
                        reading.objectArgument = permissionIntent
                        reading.execute(2)
                    }
                    -60 -> next = 110
                    -59 -> next = 319
                    -58 -> next = 321
                    -57 -> {
                        reading.execute(16)
                        if (reading.intValue == 0) next = 104
                    }
                    -56 -> next = 115
                    -55 -> next = 100
                    -54 -> {
                        reading.execute(27)
                        if (reading.intValue == 0) next = 99
                    }
                    -53 -> next = 329
                    -52 -> next = 331
                    -51 -> {
                        reading.execute(25)
                        if (reading.intValue == 0) next = 93
                    }
                    -50 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            // The no-argument method's result must be a non-null Int, which is
                            // handed back through intArgument.
                            owner.getMethod(decoded(1685, 1221, keyTable[1266])).invoke(target) as Int
                        }
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -49 -> next = 324
                    -48 -> next = 326
                    -47 -> {
                        reading.execute(23)
                        if (reading.intValue == 0) next = 87
                    }
                    -46 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(4)
                        val arg = reading.objectValue
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            val name = decoded(1644, 1219, keyTable[1484])
                            val paramType = Class.forName(decoded(1656, 1202, keyTable[1237]))
                            if (owner.getMethod(name, paramType).invoke(target, arg) as Boolean) 1 else 0
                        }
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -45 -> next = 261
                    -44 -> next = 299
                    -43 -> next = 301
                    -42 -> {
                        reading.execute(16)
                        if (reading.intValue == 0) next = 77
                    }
                    -41 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        // Reads one object operand and hands it back unchanged; the -14 and -106
                        // cases do the same.
                        reading.objectArgument = reading.objectValue
                        reading.execute(2)
                    }
                    -40 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1618, 1214, keyTable[51]))
                            owner.getMethod(decoded(1641, 1228, keyTable[18])).invoke(target)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -39 -> next = 218
                    -38 -> next = 69
                    -37 -> {
                        reading.execute(20)
                        if (reading.intValue == 0) next = 68
                    }
                    -36 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val value = unwrapped {
                            val owner = Class.forName(decoded(1618, 1214, keyTable[51]))
                            // Calls a no-argument method and hands back 1 for true and 0 for
                            // false.
                            if (owner.getMethod(decoded(1635, 1225, keyTable[1484])).invoke(target) as Boolean) 1 else 0
                        }
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -35 -> next = 64
                    -34 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1592, 1212, keyTable[51]))
                            owner.getMethod(decoded(1611, 1224, keyTable[27])).invoke(target)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -33 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val result = unwrapped {
                            val key = (keyBase or 0x410).toShort().toInt()
                            val owner = Class.forName(decoded(1567, key, keyTable[51]))
                            owner.getMethod(decoded(1587, 1226, keyTable[38])).invoke(target)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -32 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1525, 1525 and 0x1ebb, keyTable[1237]))
                            owner.getMethod(decoded(1555, 1219, keyTable[1266])).invoke(target)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -31 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val arg = reading.objectValue
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val name = decoded(1485, 1191, keyTable[106])
                            val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // Static one-argument call whose result is discarded; the owner pair
                            // (1278, 1202) comes from 1278 (0x4FE) and 0x1fb3, which is 0x4B2.
                            owner.getMethod(name, paramType).invoke(null, arg)
                        }
                    }
                    -30 -> next = 59
                    -29 -> next = 54
                    -28 -> {
                        reading.execute(16)
                        if (reading.intValue == 0) next = 53
                    }
                    -27 -> {
                        // Hands back the UsbManager stored by the -15 case, which is null until
                        // that case runs.
                        reading.objectArgument = usbManager
                        reading.execute(2)
                    }
                    -26 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        // A null operand is stored as is; a non-null operand that is not a
                        // PendingIntent throws ClassCastException.
                        permissionIntent = reading.objectValue as PendingIntent?
                    }
                    -25 -> {
                        // The four operands alternate object, int, object, int and go to a static
                        // method whose parameters follow the same order; the two object parameter
                        // classes are decoded separately.
                        reading.intArgument = 4
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.objectValue
                        reading.execute(7)
                        val firstInt = reading.intValue
                        reading.execute(4)
                        val secondArg = reading.objectValue
                        reading.execute(7)
                        val secondInt = reading.intValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1450, 1207, keyTable[1237]))
                            val name = decoded(1474, 1220, keyTable[1266])
                            val firstType = Class.forName(decoded(1347, 1209, keyTable[1237]))
                            val thirdType = Class.forName(decoded(1429, 1210, keyTable[1237]))
                            owner.getMethod(name, firstType, Int::class.javaPrimitiveType, thirdType, Int::class.javaPrimitiveType)
                                .invoke(null, firstArg, firstInt, secondArg, secondInt)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -24 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val arg = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1429, 1210, keyTable[1237]))
                            val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // getDeclaredConstructor also finds non-public constructors; the one
                            // used here takes exactly one parameter of the class decoded from
                            // (1230, 1216).
                            owner.getDeclaredConstructor(paramType).newInstance(arg)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -23 -> {
                        // Hands back an empty string without reading operands; the -20, -9, -4 and
                        // -2 cases do the same.
                        reading.objectArgument = ""
                        reading.execute(2)
                    }
                    -22 -> {
                        reading.intArgument = 4
                        reading.execute(3)
                        reading.execute(4)
                        val text = reading.objectValue as CharSequence?
                        reading.execute(4)
                        val search = reading.objectValue as CharSequence?
                        reading.execute(7)
                        val start = reading.intValue
                        reading.execute(7)
                        // TextUtils.indexOf searches text for search from start up to the fourth
                        // operand, which is read straight from intValue, and returns -1 when
                        // search is not found.
                        val value = TextUtils.indexOf(text, search, start, reading.intValue)
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -21 -> {
                        reading.intArgument = 3
                        reading.execute(3)
                        reading.execute(4)
                        val text = reading.objectValue as CharSequence?
                        reading.execute(7)
                        val offset = reading.intValue
                        reading.execute(7)
                        // TextUtils.getCapsMode takes the text, an offset and the requested mode
                        // flags from the last operand, and its flags come back as an int.
                        val value = TextUtils.getCapsMode(text, offset, reading.intValue)
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -20 -> {
                        reading.objectArgument = ""
                        reading.execute(2)
                    }
                    -19 -> {
                        val result = unwrapped {
                            // Creates an instance through the no-argument constructor; the -17
                            // case does the same for another class whose key uses keyBase or
                            // 0x414.
                            Class.forName(decoded(1411, 1213, keyTable[51])).getDeclaredConstructor().newInstance()
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -18 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val companion = reading.objectValue as USBClass.Companion
                        reading.execute(4)
                        // Stores the map on the companion operand; this must run before any -105
                        // read. The cast checks only for HashMap, not its key or value types.
                        companion.deviceMap = reading.objectValue as HashMap<String, UsbDevice>
                    }
                    -17 -> {
                        val result = unwrapped {
                            val key = (keyBase or 0x414).toShort().toInt()
                            Class.forName(decoded(1395, key, keyTable[51])).getDeclaredConstructor().newInstance()
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -16 -> {
                        // Hands back the USBClass.Companion object itself, the operand that the
                        // -18 and -105 cases cast to.
                        reading.objectArgument = USBClass.Companion
                        reading.execute(2)
                    }
                    -15 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        // A null operand clears usbManager; a non-null operand must be a
                        // UsbManager, or the cast throws.
                        usbManager = reading.objectValue as UsbManager?
                    }
                    -14 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        reading.objectArgument = reading.objectValue
                        reading.execute(2)
                    }
                    -13 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.objectValue
                        reading.execute(4)
                        val secondArg = reading.objectValue
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val name = decoded(1384, 1220, (-keyTable[1342]).toByte())
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // Same static two-argument shape as the -107 and -3 cases, with a
                            // different decoded method name; the result is discarded.
                            owner.getMethod(name, firstType, secondType).invoke(null, firstArg, secondArg)
                        }
                    }
                    -12 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        reading.execute(4)
                        val arg = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(1347, 1209, keyTable[1237]))
                            val name = decoded(1369, 1216, keyTable[1266])
                            val paramType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // Instance call with one argument, whose parameter class is decoded
                            // from (1230, 1216); the result is handed back.
                            owner.getMethod(name, paramType).invoke(target, arg)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -11 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(4)
                        val target = reading.objectValue
                        val result = unwrapped {
                            val owner = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // The owner class is keyed by (1230, 1216), the same pair used for
                            // parameter types elsewhere, and the no-argument method's result is
                            // handed back.
                            owner.getMethod(decoded(1342, 1226, keyTable[27])).invoke(target)
                        }
                        reading.objectArgument = result
                        reading.execute(2)
                    }
                    -10 -> {
                        reading.intArgument = 5
                        reading.execute(3)
                        reading.execute(4)
                        val source = reading.objectValue as String?
                        reading.execute(7)
                        val symbol = reading.intValue.toChar()
                        reading.execute(7)
                        val count = reading.intValue
                        reading.execute(4)
                        val firstExtra = reading.objectValue as String?
                        reading.execute(4)
                        val secondExtra = reading.objectValue as String?
                        val out = arrayOfNulls<Any>(1)
                        // Five operands: a string, an int turned into a Char, an int count and two
                        // strings. decodeString fills the single slot, and a non-String value
                        // there throws on the cast on the next line.
                        decodeString(source, symbol, count, firstExtra, secondExtra, out)
                        reading.objectArgument = out[0] as String?
                        reading.execute(2)
                    }
                    -9 -> {
                        reading.objectArgument = ""
                        reading.execute(2)
                    }
                    -8 -> {
                        // Hands back a string of four NUL characters without reading operands.
                        reading.objectArgument = "\u0000\u0000\u0000\u0000"
                        reading.execute(2)
                    }
                    -7 -> {
                        reading.intArgument = 4
                        reading.execute(3)
                        reading.execute(4)
                        val text = reading.objectValue as CharSequence?
                        reading.execute(7)
                        val symbol = reading.intValue.toChar()
                        reading.execute(7)
                        val start = reading.intValue
                        reading.execute(7)
                        // TextUtils.lastIndexOf looks for the character within the range from
                        // start to the fourth operand and returns -1 when it is absent.
                        val value = TextUtils.lastIndexOf(text, symbol, start, reading.intValue)
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -6 -> {
                        // Hands back a fixed int without reading operands.
                        reading.intArgument = 911357065
                        reading.execute(8)
                    }
                    -5 -> {
                        reading.intArgument = 1
                        reading.execute(3)
                        reading.execute(7)
                        // MeasureSpec.getSize keeps the low 30 bits and drops the two mode bits;
                        // for example, 0x40000064 (mode EXACTLY, size 100) gives 100.
                        val value = View.MeasureSpec.getSize(reading.intValue)
                        reading.intArgument = value
                        reading.execute(8)
                    }
                    -4 -> {
                        reading.objectArgument = ""
                        reading.execute(2)
                    }
                    -3 -> {
                        reading.intArgument = 2
                        reading.execute(3)
                        reading.execute(4)
                        val firstArg = reading.objectValue
                        reading.execute(4)
                        val secondArg = reading.objectValue
                        unwrapped {
                            val owner = Class.forName(decoded(1278, 1278 and 0x1fb3, keyTable[45]))
                            val key = (keyBase or 0x410).toShort().toInt()
                            val name = decoded(1307, key, (-keyTable[1342]).toByte())
                            val firstType = Class.forName(decoded(1327, 1216, keyTable[51]))
                            val secondType = Class.forName(decoded(baseKey, classKey, keyTable[51]))
                            // With keyBase 0, the name key keyBase or 0x410 is 1040; the static
                            // call's result is discarded.
                            owner.getMethod(name, firstType, secondType).invoke(null, firstArg, secondArg)
                        }
                    }
                    -2 -> {
                        reading.objectArgument = ""
                        reading.execute(2)
                    }
                    -1 -> next = 220
                    else -> {}
                }
                // Cases that set no target leave next at pc + 1, so execution moves to the
                // following entry.
                pc = next
            }
        }

        companion object {
            /**
             * Stored by the -15 case and handed out by the -27 case, and shared by all calls.
             */
            private var usbManager: UsbManager? = null
            /**
             * Stays uninitialized until the -18 case assigns it; reading it earlier throws
             * UninitializedPropertyAccessException.
             */
            lateinit var deviceMap: HashMap<String, UsbDevice>
            /**
             * Mixed into several keys with or 0x414, 0x410 or 0x604, then narrowed to Short; at
             * its initial 0 those keys are 1044, 1040 and 1540.
             */
            private var keyBase = 0
            /**
             * Set by the -26 case and read by the -61 case.
             */
            private var permissionIntent: PendingIntent? = null
            /**
             * Source of every key byte; it must be assigned, and at least 1485 bytes long, before
             * getDeviceList runs.
             */
            private lateinit var keyTable: ByteArray
            private var keyStep = 0
            /**
             * Set by the -118 case and handed back by the -112 case; it stays at 0 until set.
             */
            private var requestCode: Int = 0
            /**
             * Set by the -113 case and handed back by the -117 case; it stays at 0 until set.
             */
            private var retryCount: Int = 0
        }
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyCursor = 0
        private var keySeed = 0
    }
}
