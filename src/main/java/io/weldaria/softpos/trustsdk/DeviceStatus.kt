/*
 * Holds three device check results, derives an overall verdict from them and builds a string form
 * whose label text is produced at run time. decodeString rebuilds each label. It walks a char
 * table and passes each char through static methods obtained from MethodLoader, trying the cache
 * first and loading on a miss. It returns the text through a one-slot array. invokeAtomicSetter
 * uses a rebuilt name to call a one-Boolean setter, with true, on the AtomicBoolean that SCM
 * exposes. decodeName produces the name strings passed to those loader calls from a byte table.
 */
package io.weldaria.softpos.trustsdk

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.weldaria.softpos.trustsdk.managers.SCM
import io.weldaria.softpos.trustsdk.obf.loader.MethodLoader
import io.weldaria.softpos.trustsdk.obf.state.DecodeCursor

import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean

data class DeviceStatus(
    val devModeOk: Boolean,
    val securityOk: Boolean,
    val vpnOk: Boolean
) {

    /**
     * True only when all three checks passed, so any single false field fails the device overall.
     */
    val overallOk: Boolean
        get() = devModeOk && securityOk && vpnOk

    // Booleans hash as 1 and 0.
    override fun hashCode(): Int {
        val devMode = if (devModeOk) 1 else 0
        val security = if (securityOk) 1 else 0
        val vpn = if (vpnOk) 1 else 0
        // For example devModeOk=true, securityOk=false, vpnOk=true gives (1*31+0)*31+1 = 962, so
        // each of the eight field combinations gets a distinct value, consistent with the
        // generated equals.
        return (devMode * 31 + security) * 31 + vpn
    }

    @Suppress("DEPRECATION")
    override fun toString(): String {
        // The output alternates a decoded label and a field value, and only the closing ')' is a
        // literal; all other text comes from the three labels.
        val builder = StringBuilder()
        val first = arrayOfNulls<Any>(1)
        // A timeout shifted right by 16 is zero whenever it is below 65536, so length is 23 and
        // the key char is code 0 in that case.
        decodeString(
            ImageFormat.getBitsPerPixel(0) + 1,
            23 - (ViewConfiguration.getTapTimeout() shr 16),
            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
            first
        )
        // The cast assumes decodeString stored a String in slot 0, and intern() returns the pooled
        // instance of that label.
        val builder1 = builder.append((first[0] as String).intern()).append(devModeOk)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val second = arrayOfNulls<Any>(1)
        // The sign comparisons map friction and uptime to -1, 0 or 1, so offset ranges from 21 to
        // 23 and length from 11 to 13 depending on those readings.
        decodeString(
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 22,
            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 12,
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 19120).toChar(),
            second
        )
        val builder2 = builder1.append((second[0] as String).intern()).append(securityOk)
        val third = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.indexOf("", "", 0) + 36,
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 8,
            TextUtils.indexOf("", "", 0, 0).toChar(),
            third
        )
        return builder2.append((third[0] as String).intern()).append(vpnOk).append(')').toString()
    }

    companion object {

        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * Indexed by offset plus position in decodeString, so every requested range must lie
         * inside this table or an index exception is thrown.
         */
        private val encodedChars: CharArray = charArrayOf()

        /**
         * Passed unchanged as the third argument of the combining helper for every character.
         */
        private val decodeKey: Long = 2778913236434224189L

        @JvmStatic
        fun invokeAtomicSetter(first: Long, second: Long) {
            // The target is SCM's shared flag, so the reflective call changes state seen by every
            // reader of that flag.
            val flag: AtomicBoolean = SCM.atomicFlag
            try {
                val args = arrayOf<Any?>(true)
                val name = arrayOfNulls<Any>(1)
                decodeString(
                    44 - Color.green(0),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3,
                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                    name
                )
                // getMethod finds only a public AtomicBoolean method with the decoded name that
                // takes one primitive boolean, and throws NoSuchMethodException otherwise.
                val method = AtomicBoolean::class.java.getMethod((name[0] as String).intern(), java.lang.Boolean.TYPE)
                method.isAccessible = true
                method.invoke(flag, *args)
            } catch (e: Throwable) {
                // Reflection wraps errors raised inside the target in InvocationTargetException;
                // rethrowing the cause surfaces the original error, and an error without a cause
                // is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Decodes `length` chars of the encoded table starting at `offset` through reflectively loaded helpers.
        @JvmStatic
        private fun decodeString(offset: Int, length: Int, key: Char, out: Array<Any?>) {
            // Nothing in either loop body changes cursor.index except the helper that receives the
            // cursor, so that helper is what advances each loop.
            val cursor = DecodeCursor()
            // Keeps each position's full Long result until the second pass narrows it to a char.
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                val encoded = encodedChars[offset + index]
                val mixed: Long
                try {
                    // Each helper is looked up by a numeric id in MethodLoader's cache, and the
                    // load arguments are used only when that lookup returns null.
                    var method = MethodLoader.cached(1773987257)
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = MethodLoader.load(
                            (16796 - (android.os.Process.myPid() shr 22)).toChar(),
                            70 - View.MeasureSpec.getSize(0),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 10803,
                            1336075779,
                            false,
                            "",
                            arrayOf<Class<*>>(Integer.TYPE)
                        )
                    }
                    // First step: the loaded static method, called with a null receiver, maps the
                    // char's code to a Long.
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = index.toLong()
                val key1 = decodeKey
                val decoded: Long
                try {
                    var method = MethodLoader.cached(-199494341)
                    if (method == null) {
                        method = MethodLoader.load(
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            45 - TextUtils.getOffsetBefore("", 0),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1571,
                            -771361151,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE)
                        )
                    }
                    // Combines the mapped value with the position, decodeKey and the per-call key
                    // char, so the result can depend on where the char sits and on the caller's
                    // key.
                    decoded = (method as Method).invoke(null, mixed, position, key1, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    // Uses the same id as the helper in the second loop, so one cached method can
                    // serve both passes.
                    var method = MethodLoader.cached(785285633)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val maxVolume1 = AudioTrack.getMaxVolume()
                        method = MethodLoader.load(
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 25463).toChar(),
                            49 - (if (maxVolume1 > 0.0f) 1 else if (maxVolume1 == 0.0f) 0 else -1),
                            TextUtils.indexOf("", '0', 0, 0) + 3968,
                            147882427,
                            false,
                            decodeName(0, 0, 1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // toInt().toChar() keeps the low 16 bits; a value of 65601 (65536 + 65) becomes char
            // code 65.
            val chars = CharArray(length)
            // Reset to zero so the second pass, advanced by the same helper, starts from the first
            // position again.
            cursor.index = 0
            while (cursor.index < length) {
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                try {
                    var method = MethodLoader.cached(785285633)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = MethodLoader.load(
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 25464).toChar(),
                            Color.blue(0) + 48,
                            3966 - TextUtils.lastIndexOf("", '0', 0, 0),
                            147882427,
                            false,
                            decodeName(0, 0, 1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The text is handed back through slot 0 of the caller's array rather than as a return
            // value.
            out[0] = String(chars)
        }

        // Builds a short ASCII name from the byte table (high byte zero).
        @JvmStatic
        private fun decodeName(length: Int, offset: Byte, seed: Int): String {
            // Seed 0 gives a first byte of 99 and seed 1 gives 97, and each later byte subtracts
            // the next table entry from the running value.
            var value = 99 - seed * 2
            // Reading starts at index 4 minus twice offset, so offset 0 starts at index 4.
            var index = 4 - offset * 2
            // The result has last+1 bytes, so every call above with length 0 writes one byte and
            // returns before reading the table.
            val last = length * 2
            val source = nameBytes
            val result = ByteArray(last + 1)
            var position = 0
            if (source == null) {
                value += -last
                index++
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // Masking with 0xff turns each signed byte into a char from 0 to 255 instead
                    // of a negative code.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                position++
                value += -source!![index]
                index++
            }
        }
    }
}
