/*
 * Holds an encrypted payload, an iv and an optional authTag, while the companion keeps mutable
 * static state shared by two private string decoders. The companion's init block loads its state,
 * then builds the Companion instance through a reflectively resolved constructor. decryptChars
 * copies iv and encrypted into working arrays that act as a key stream, updates them at each step
 * through reflectively resolved static methods, and XORs the result with each authTag char.
 * decodeBytes builds a Latin-1 string from a running byte value lowered by successive byteTable
 * entries. Both decoders return their string through slot 0 of a caller-supplied array.
 */
package io.weldaria.softpos.trustsdk

import runtime.protect.cipher.reflect.onFailure
import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.jvm.internal.DefaultConstructorMarker

class TrustEncryptedData(
    private val encryptedData: String,
    private val iv: String,
    private val authTag: String?
) {
    companion object Statics {

        // Mask applied to every key part when a character is decoded (0x88cf22581db5a00c).
        private const val KEY_MASK = -0x7730dda7e24a5ff4L

        /**
         * cipherCounter and cipherToggle feed each other in decryptChars, each set to a sum
         * reduced modulo 128, so they stay in 0..127.
         */
        private var cipherCounter = 0
        private var cipherToggle = 1
        /**
         * longKey, intKey and charKey are each XORed with KEY_MASK and folded into every char
         * decryptChars produces.
         */
        private var longKey = 0L
        private var tableOffset = 0
        /**
         * decodeBytes reads this table from index offset+5 onward, and it stays null unless
         * something after the reset below assigns it.
         */
        private var byteTable: ByteArray? = null
        private var intKey = 0
        private var charKey = '\u0000'
        private var initCounter = 0
        private var initToggle = 0
        private var auxCounter = 0
        private var auxToggle = 0

        @JvmField
        val Companion: Any

        init {
            tableOffset = 0
            byteTable = null
            loadPayload()
            initCounter = 0
            initToggle = 1
            auxCounter = 0
            auxToggle = 1
            initStatics()
            // The companion instance is built through a reflectively resolved constructor.
            Companion = try {
                // The single null argument fills the one DefaultConstructorMarker parameter the
                // constructor is resolved with.
                val args = arrayOf<Any?>(null)
                // A cached member is used when the id lookup finds one, and resolveMember is
                // called only when it returns null.
                val cached = onFailure.findCached(-15085227)
                ((cached ?: onFailure.resolveMember(
                    View.resolveSize(0, 0) + 2410,
                    View.resolveSizeAndState(0, 0, 0).toChar(),
                    (ViewConfiguration.getTouchSlop() shr 8) + 56,
                    -644852131,
                    false,
                    null,
                    arrayOf<Class<*>>(DefaultConstructorMarker::class.java)
                )) as Constructor<*>).newInstance(*args)
            } catch (e: Throwable) {
                // Reflective calls wrap thrown exceptions, so the cause is rethrown to let callers
                // see the original error.
                throw e.cause ?: e
            }
            val step = initCounter + 41
            initToggle = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes the characters of authTag with a key stream built from iv and encrypted.
        private fun decryptChars(
            encrypted: String?,
            key: Char,
            iv: String?,
            authTag: String?,
            modulo: Int,
            result: Array<Any?>
        ) {
            val zero = 2 % 2
            // A null authTag leaves authTagChars null, and the !! at its later use then throws
            // NullPointerException.
            val authTagChars: CharArray? = if (authTag != null) {
                val step = cipherToggle + 65
                cipherCounter = step % 128
                if (step % 2 != 0) {
                    authTag.toCharArray()
                    throw NullPointerException()
                }
                authTag.toCharArray()
            } else {
                null
            }
            val ivChars: CharArray? = if (iv != null) {
                val step = cipherCounter + 77
                cipherToggle = step % 128
                val parity = step % 2
                iv.toCharArray()
            } else {
                null
            }
            val encryptedChars: CharArray? = encrypted?.toCharArray()

            val errorHelper = runtime.protect.cipher.onFailure()

            // iv and encrypted must be non-null, and the copies are the working key-stream arrays
            // mutated below.
            val ivLength = ivChars!!.size
            val unpackedGroupChars = CharArray(ivLength)
            val encryptedLength = encryptedChars!!.size
            val unpackedChildChars = CharArray(encryptedLength)
            System.arraycopy(ivChars, 0, unpackedGroupChars, 0, ivLength)
            System.arraycopy(encryptedChars, 0, unpackedChildChars, 0, encryptedLength)

            // These indices require iv to have at least one char and encrypted at least three, or
            // an ArrayIndexOutOfBoundsException follows.
            unpackedGroupChars[0] = (unpackedGroupChars[0].code xor key.code).toChar()
            unpackedChildChars[2] = (unpackedChildChars[2].code + modulo).toChar()

            val authTagLen = authTagChars!!.size
            val output = CharArray(authTagLen)
            // The loop index lives in errorHelper.errorCode, so the resolved methods receive the
            // current position through the helper object.
            errorHelper.errorCode = 0
            while (errorHelper.errorCode < authTagLen) {
                val groupIndex: Int
                val childIndex: Int
                try {
                    val args = arrayOf<Any?>(errorHelper)
                    var method = onFailure.findCached(347531037)
                    if (method == null) {
                        method = onFailure.resolveMember(
                            7544 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            83 - Color.blue(0),
                            843014165,
                            false,
                            "r",
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // groupIndex comes from method "r" and childIndex from "q", both given only
                    // the helper, and they pick the working chars read and overwritten in this
                    // step.
                    groupIndex = (method as Method).invoke(null, *args) as Int
                    val args2 = arrayOf<Any?>(errorHelper)
                    var method2 = onFailure.findCached(1679195864)
                    if (method2 == null) {
                        val typeCode = Color.red(0) + 8445
                        val typeChar = View.MeasureSpec.getSize(0).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        method2 = onFailure.resolveMember(
                            typeCode,
                            typeChar,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 49,
                            1117780432,
                            false,
                            "q",
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    childIndex = (method2 as Method).invoke(null, *args2) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Index errorCode % 4 cycles through the first four iv chars, so iv needs at least
                // min(4, authTag length) chars. A char code of 2 gives 2 * 32718 = 65436.
                val mixed = unpackedGroupChars[errorHelper.errorCode % 4].code * 32718
                val childChar = unpackedChildChars[groupIndex]
                // Method "s" gets the helper, the mixed value and a child char, and its return
                // value is discarded.
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = childChar.code
                    args[1] = mixed
                    args[0] = errorHelper
                    var method = onFailure.findCached(320966973)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val typeCode = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 12668
                        val typeChar = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = onFailure.resolveMember(
                            typeCode,
                            typeChar,
                            53 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            900208181,
                            false,
                            "s",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The second mix uses the group char at childIndex, which the write below replaces
                // once this step ends.
                val mixed2 = unpackedGroupChars[childIndex].code * 32718
                val groupChar = unpackedChildChars[groupIndex]
                val charValue: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = groupChar.code
                    args[0] = mixed2
                    var method = onFailure.findCached(1686465605)
                    if (method == null) {
                        method = onFailure.resolveMember(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 7688,
                            (44297 - KeyEvent.normalizeMetaState(0)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 77,
                            1108142925,
                            false,
                            "p",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    // Method "p" maps the two ints to a Char that is stored back into the child
                    // array, so later steps read the updated stream.
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                unpackedChildChars[childIndex] = charValue
                // errorKind is read only after the calls above have been given the helper, so it
                // reflects whatever state they left in it.
                unpackedGroupChars[childIndex] = errorHelper.errorKind
                val position = errorHelper.errorCode
                val dataChar = authTagChars[errorHelper.errorCode]
                // The group char XOR the authTag char is combined with the three masked key parts,
                // and the final toInt().toChar() keeps only the low 16 bits of that value.
                output[position] = (unpackedGroupChars[childIndex].code xor dataChar.code).toLong()
                    .xor(longKey xor KEY_MASK)
                    .xor((intKey.toLong() xor KEY_MASK).toInt().toLong())
                    .xor((charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong())
                    .toInt().toChar()
                errorHelper.errorCode++
            }
            // The decoded chars are returned through the caller's array instead of a return value.
            result[0] = String(output)
        }

        // Builds a string by walking the byte table, one char per byte (high byte 0).
        private fun decodeBytes(offset: Int, length: Int, key: Short, output: Array<Any?>) {
            // The output length is 436 - key and the first byte is 118 - length. For example,
            // length 10 and key 433 give three bytes starting from 108.
            var currentValue = 118 - length
            val table = byteTable
            var rotation = offset + 4
            val decodedArray = ByteArray(436 - key)
            val lastIndex = 435 - key
            var index = -1
            // With no table only key 435 avoids a failure: it yields one byte and returns before
            // table!! is reached.
            if (table == null) {
                currentValue += -lastIndex
            }
            while (true) {
                index++
                decodedArray[index] = currentValue.toByte()
                if (index == lastIndex) {
                    output[0] = String(decodedArray, Charsets.ISO_8859_1)
                    return
                }
                rotation++
                currentValue += -table!![rotation]
            }
        }
    }
}
