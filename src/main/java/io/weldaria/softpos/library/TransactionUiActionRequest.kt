/*
 * Holds an immutable request for a transaction UI action, made of a type, a message key and a list
 * of options. It offers data-class style members: getters, equals, hashCode, toString, copy and
 * componentN for destructuring. Most members also advance two counters, stateA and stateB, which
 * live in the companion object and so are shared by every instance. Each update adds a fixed step
 * and reduces modulo 128. toString builds its text from labels produced by decodeString, which
 * turns an encoded string into characters with helper methods found through MethodResolver.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.weldaria.softpos.reader.obf.resolver.MethodResolver
import io.weldaria.softpos.reader.obf.decoder.translate

import java.lang.reflect.Method

public class TransactionUiActionRequest(
    private val typeValue: TransactionUiActionType,
    private val messageKeyValue: String,
    private val optionsValue: List<TransactionUiActionOption>
) {
    /**
     * Returns the stored type. The counter steps only move stateA: with stateB at 1, stateA
     * becomes 18 and then 92.
     */
    public val type: TransactionUiActionType
        get() {
            val i = stateB + 17
            stateA = i % 128
            val i2 = i % 2
            val result = typeValue
            val i3 = stateB + 91
            stateA = i3 % 128
            val i4 = i3 % 2
            return result
        }
    /**
     * The two steps chain. stateA comes from stateB plus 51, then stateB from the new stateA plus
     * 121, so from stateB 1 stateA becomes 52 and stateB becomes 173 % 128 = 45.
     */
    public val messageKey: String
        get() {
            val i = stateB + 51
            stateA = i % 128
            val i2 = i % 2
            val result = messageKeyValue
            val i3 = stateA + 121
            stateB = i3 % 128
            val i4 = i3 % 2
            return result
        }
    /**
     * Same chaining as messageKey: from stateB 1, stateA becomes 74 and stateB becomes 91.
     */
    public val options: List<TransactionUiActionOption>
        get() {
            val i = stateB + 73
            stateA = i % 128
            val i2 = i % 2
            val result = optionsValue
            val i3 = stateA + 17
            stateB = i3 % 128
            if (i3 % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }

    /**
     * Compares identity first, then type, message key and options in that order, stopping at the
     * first field that differs. True results only when all three match. The counters are updated
     * only on the type and options mismatch paths.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TransactionUiActionRequest) {
            val i = stateB + 39
            stateA = i % 128
            return i % 2 != 0
        }
        val i: Int
        if (typeValue != other.typeValue) {
            i = stateA + 35
            stateB = i % 128
        } else {
            if (messageKeyValue != other.messageKeyValue) {
                return false
            }
            if (optionsValue == other.optionsValue) {
                return true
            }
            i = stateB + 83
            stateA = i % 128
        }
        val i2 = i % 2
        return false
    }

    /**
     * Combines the hashes of type, message key and options. The formula used depends on the parity
     * of stateB plus 3, and this call also stores that sum modulo 128 into stateA.
     */
    override fun hashCode(): Int {
        val i = stateB + 3
        stateA = i % 128
        val i2 = i % 2
        val result = typeValue.hashCode()
        return if (i2 != 0) {
            ((result + 74) + messageKeyValue.hashCode()) * 111 - optionsValue.hashCode()
        } else {
            ((result * 31) + messageKeyValue.hashCode()) * 31 + optionsValue.hashCode()
        }
    }

    /**
     * Produces a label, the type, a label, the message key, a label, the options and a closing
     * parenthesis. Each label comes from decodeString with its own seed and is interned, so
     * repeated calls share one String instance per label.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // Each seed is a fixed base plus the result of a platform call. decodeString writes its
        // result into index 0 of the one-element array passed with it.
        val seed = TextUtils.indexOf("", '0', 0, 0) + 22532
        val parts = arrayOfNulls<Any>(1)
        decodeString("", seed, parts)
        val builder1 = builder.append((parts[0] as String).intern()).append(typeValue)
        val seed2 = TextUtils.getTrimmedLength("") + 42391
        val parts2 = arrayOfNulls<Any>(1)
        decodeString("", seed2, parts2)
        val builder2 = builder1.append((parts2[0] as String).intern()).append(messageKeyValue)
        val length = PointF.length(0.0f, 0.0f)
        // Maps the sign of the length to -1, 0 or 1 before adding the base, a three-way comparison
        // written out by hand.
        val seed3 = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 53959
        val parts3 = arrayOfNulls<Any>(1)
        decodeString("", seed3, parts3)
        val s = builder2.append((parts3[0] as String).intern()).append(optionsValue).append(')').toString()
        val i = stateA + 77
        stateB = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return s
    }

    /**
     * The defaults take this instance's fields, so naming only the arguments to change builds an
     * otherwise identical request. The receiver itself stays unchanged.
     */
    public fun copy(
        type: TransactionUiActionType = typeValue,
        messageKey: String = messageKeyValue,
        options: List<TransactionUiActionOption> = optionsValue
    ): TransactionUiActionRequest {
        // The new instance shares no per-instance state with this one; only the companion counters
        // are common.
        val request = TransactionUiActionRequest(type, messageKey, options)
        val i = stateB + 55
        stateA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return request
    }

    /**
     * Third destructuring component, yielding the options.
     */
    public operator fun component3(): List<TransactionUiActionOption> {
        val counter = stateA
        val i = counter + 121
        stateB = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        val result = optionsValue
        val i2 = counter + 115
        stateB = i2 % 128
        val i3 = i2 % 2
        return result
    }

    /**
     * Second destructuring component, yielding the message key. Both steps start from the stateB
     * value read on entry, so the second write to stateA replaces the first.
     */
    public operator fun component2(): String {
        val counter = stateB
        val i = counter + 47
        stateA = i % 128
        val i2 = i % 2
        val result = messageKeyValue
        val i3 = counter + 61
        stateA = i3 % 128
        val i4 = i3 % 2
        return result
    }

    /**
     * First destructuring component, so val (type, messageKey, options) = request works. Both
     * steps start from the captured stateA: from stateA 0, stateB is set to 65 and then to 25.
     */
    public operator fun component1(): TransactionUiActionType {
        val counter = stateA
        val i = counter + 65
        stateB = i % 128
        val i2 = i % 2
        val result = typeValue
        val i3 = counter + 25
        stateB = i3 % 128
        val i4 = i3 % 2
        return result
    }

    /**
     * Static state shared by all instances: the two accessor counters, the two step counters that
     * decodeString uses to pick a branch, and the key mixed into each decoded value.
     */
    private companion object {
        private var stateA = 0
        private var stateB = 1
        private var stepCounterA = 0
        private var stepCounterB = 1
        private var xorKey = -7730628090634859071L

        // Decodes an encoded string with the given seed, stepping through it via reflectively resolved helpers.
        private fun decodeString(s: String, seed: Int, target: Array<Any?>) {
            // The result goes into target[0] rather than being returned, and it has exactly as
            // many characters as s.
            val d = s.toCharArray()
            // k carries the decoding state. target holds the seed and source is the current index,
            // reused by both loops.
            val k = translate()
            k.target = seed
            val t = LongArray(d.size)
            k.source = 0
            // The index is never incremented here. The helper invoked after each character must
            // advance k.source, or the loop does not end.
            while (k.source < d.size) {
                val i = stepCounterA + 49
                stepCounterB = i % 128
                // The parity of the step counter chooses how the key is applied: the even branch
                // subtracts the mixed key from the helper's value, and the odd branch XORs it in.
                if (i % 2 == 0) {
                    val i2 = k.source
                    val c = d[k.source]
                    val value = try {
                        // Helpers are fetched from MethodResolver's cache by id and resolved only
                        // on a miss. All branches use the same ids, so they share the same cached
                        // methods.
                        val method = MethodResolver.getCached(-1869537716)
                            ?: MethodResolver.resolveMethod(
                                TextUtils.indexOf("", "", 0).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 10515,
                                68 - TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                                -1444421747,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, c.code, k, k) as Long
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so that the helper's own exception
                        // reaches the caller.
                        throw e.cause ?: e
                    }
                    t[i2] = value - (xorKey xor 0xff33754fb4e0a814uL.toLong())
                    try {
                        val method = MethodResolver.getCached(-950257382)
                            ?: MethodResolver.resolveMethod(
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                15152 - Color.argb(0, 0, 0, 0),
                                65 - TextUtils.getOffsetAfter("", 0),
                                -30738213,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, k, k)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val i3 = k.source
                    val c = d[k.source]
                    val value = try {
                        val method = MethodResolver.getCached(-1869537716)
                            ?: MethodResolver.resolveMethod(
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 10514,
                                ExpandableListView.getPackedPositionForGroup(0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 68,
                                -1444421747,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, c.code, k, k) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    t[i3] = value xor (xorKey xor 0xff33754fb4e0a814uL.toLong())
                    try {
                        val method = MethodResolver.getCached(-950257382)
                            ?: MethodResolver.resolveMethod(
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                15152 - Color.red(0),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 65,
                                -30738213,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, k, k)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass narrows each Long to Int and then to Char, keeping only the low 16
            // bits. k.source is reset to 0 so the stepping helper can walk the array again.
            val chars = CharArray(d.size)
            k.source = 0
            val i4 = stepCounterB + 15
            stepCounterA = i4 % 128
            val i5 = i4 % 2
            while (k.source < d.size) {
                val i6 = stepCounterA + 105
                stepCounterB = i6 % 128
                val i7 = i6 % 2
                chars[k.source] = t[k.source].toInt().toChar()
                try {
                    val method = MethodResolver.getCached(-950257382)
                        ?: MethodResolver.resolveMethod(
                            (-1 - TextUtils.indexOf("", '0')).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 15152,
                            66 - AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                            -30738213,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    (method as Method).invoke(null, k, k)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Builds a new String from the characters; interning happens at the call site.
            target[0] = chars.concatToString()
        }
    }
}
