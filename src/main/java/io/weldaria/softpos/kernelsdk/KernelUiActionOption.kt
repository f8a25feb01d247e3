/*
 * Holds one selectable option of a kernel UI action (an index, a title, a subtitle and an enabled
 * flag) as an immutable value with data-class style members. The property getters, componentN
 * functions, equals, hashCode, copy and toString each step the companion counters accessCount and
 * accessState modulo 128. Several of them throw when a stepped value has a given parity, so
 * whether a call returns depends on the calls made before it on any instance. toString builds its
 * text from labels produced by the private decode routine, and the companion also exposes several
 * forwarding names for the external x.
 */
package io.weldaria.softpos.kernelsdk

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import io.weldaria.spin.msg.SpinEMVMessageStatus
import e.b.a.InternalReaderParkedDetection

/**
 * The four values are stored once in private fields at construction; the public properties read
 * them only through the counter-stepping getters below.
 */
class KernelUiActionOption(
    index: Int,
    title: String,
    subTitle: String,
    enabled: Boolean
) {
    private val indexValue: Int = index
    private val titleValue: String = title
    private val subTitleValue: String = subTitle
    private val enabledValue: Boolean = enabled

    val index: Int
        get() {
            // Reads accessCount but writes accessState. For example, with accessCount 0, i is 19,
            // which is odd, so the getter sets accessState to 19 and returns the index.
            val i = accessCount + 19
            accessState = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            return indexValue
        }

    val title: String
        get() {
            // Steps the counters twice. For example, with accessState 1, i is 78 (even, no throw)
            // and accessCount becomes 78. Then i2 is 93, accessState becomes 93, and because 93 is
            // odd the title is returned.
            val i = accessState + 77
            var i2 = i % 128
            accessCount = i2
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            val title = titleValue
            i2 += 15
            accessState = i2 % 128
            if (i2 % 2 == 0) {
                throw NullPointerException()
            }
            return title
        }

    val subTitle: String
        get() {
            // Same single-step pattern as enabled below: it returns only when accessState + 107 is
            // even.
            val i = accessState + 107
            accessCount = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return subTitleValue
        }

    val enabled: Boolean
        get() {
            val i = accessState + 113
            accessCount = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return enabledValue
        }

    companion object {
        // Counters stepped on every member call; the decoder keeps its own pair.
        private var decodeToggle: Int = 0
        private var decodeState: Int = 1
        /**
         * These two are shared by every instance, so each call on any option shifts the parity
         * seen by the next call; init sets their start values.
         */
        private var accessCount: Int = 0
        private var accessState: Int = 0
        /**
         * Assigned in init and XORed with a fixed constant inside decode to form the per-character
         * mask.
         */
        private val decodeKey: Long

        @JvmStatic
        external fun x(x: Int, y: Int): Char

        /** The field decoders' chaining step for unmarked chars, called under this name: it is [x]. */
        @JvmStatic
        fun decodeUnmarked(value: Char, previous: Char): Char = x(value.code, previous.code)

        // The same chaining step under the names the device decoders call it by: each is [x].

        @JvmStatic
        fun decodePlainChar(value: Char, previous: Char): Char = x(value.code, previous.code)

        @JvmStatic
        fun chainPlainChar(value: Char, previous: Char): Char = x(value.code, previous.code)

        @JvmStatic
        fun chainPlain(value: Char, previous: Char): Char = x(value.code, previous.code)

        @JvmStatic
        fun decodeChar(value: Char, previous: Char): Char = x(value.code, previous.code)

        // Decodes an encoded string literal with the given key into out[0].
        private fun decode(str: String, key: Int, out: Array<Any?>) {
            // Decoding runs in two passes. The first fills one Long per input char from
            // VasState.Result.transform, combined with the key mask. The second narrows each Long
            // to a Char, so the output has as many chars as the input.
            val cArr = str.toCharArray()
            val visibilityMeasureTree = InternalReaderParkedDetection()
            // The key reaches transform only through this holder, which is passed as both of its
            // holder arguments.
            visibilityMeasureTree.parkedX = key
            val length = cArr.size
            val decoded = LongArray(length)
            visibilityMeasureTree.parkedY = 0
            val i = decodeState + 35
            decodeToggle = i % 128
            // The loop relies on SpinEMVMessageStatus.advance to move parkedY forward; parkedY is
            // reset to 0 before the second pass.
            while (visibilityMeasureTree.parkedY < cArr.size) {
                val i3 = decodeToggle + 115
                decodeState = i3 % 128
                val pos = visibilityMeasureTree.parkedY
                // Picks how the mask is applied: multiplication when decodeToggle + 115 is even,
                // XOR when it is odd.
                if (i3 % 2 == 0) {
                    decoded[pos] = VasState.Result.transform(cArr[pos], visibilityMeasureTree, visibilityMeasureTree) *
                            (0x1708abc91793a6deL xor decodeKey)
                } else {
                    val g = VasState.Result.transform(cArr[pos], visibilityMeasureTree, visibilityMeasureTree)
                    decoded[pos] = 0x1708abc91793a6deL xor decodeKey xor g
                }
                SpinEMVMessageStatus.advance(visibilityMeasureTree, visibilityMeasureTree)
            }
            val cArr2 = CharArray(length)
            visibilityMeasureTree.parkedY = 0
            while (visibilityMeasureTree.parkedY < cArr.size) {
                // toInt().toChar() keeps only the low 16 bits of each decoded Long.
                cArr2[visibilityMeasureTree.parkedY] = decoded[visibilityMeasureTree.parkedY].toInt().toChar()
                SpinEMVMessageStatus.advance(visibilityMeasureTree, visibilityMeasureTree)
            }
            // The result goes back through the out array because the function returns nothing.
            out[0] = String(cArr2)
        }

        /**
         * Default-argument bridge for copy. Each set mask bit (1 index, 2 title, 4 subTitle, 8
         * enabled) replaces the passed argument with this option's value. For example, mask 6
         * keeps the caller's index and enabled but takes title and subTitle from option. The
         * marker argument is not read.
         */
        @JvmStatic
        fun `copy$default`(
            option: KernelUiActionOption,
            index: Int,
            title: String?,
            subTitle: String?,
            enabled: Boolean,
            mask: Int,
            marker: Any?
        ): KernelUiActionOption {
            var i = index
            var s = title
            var s1 = subTitle
            var z = enabled
            if ((mask and 1) != 0) {
                i = option.indexValue
                val i3 = accessCount + 27
                accessState = i3 % 128
            }
            if ((mask and 2) != 0) {
                val i3 = accessCount + 23
                accessState = i3 % 128
                s = option.titleValue
            }
            if ((mask and 4) != 0) {
                val i3 = accessState + 111
                accessCount = i3 % 128
                s1 = option.subTitleValue
            }
            if ((mask and 8) != 0) {
                z = option.enabledValue
                val i3 = accessState + 17
                accessCount = i3 % 128
            }
            // The !! throws if title or subTitle is null while its mask bit is clear.
            return option.copy(i, s!!, s1!!, z)
        }

        /**
         * Runs when the companion is first initialized, so loadLibrary precedes any call to x. It
         * also resets accessState to 1, overriding its declared 0.
         */
        init {
            System.loadLibrary("")
            accessCount = 0
            accessState = 1
            decodeKey = -4344729866329665792L
        }
    }

    /**
     * Compares in this order: identity, type, index, title, subTitle, enabled. It reads private
     * fields, so the other instance's getters are not called. With accessCount 0, i is 29, which
     * is odd, so the check goes ahead.
     */
    override fun equals(other: Any?): Boolean {
        var count = accessCount
        val i = count + 29
        accessState = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (this === other) {
            count += 95
            accessState = count % 128
            if (count % 2 == 0) {
                throw NullPointerException()
            }
            return true
        }
        if (other !is KernelUiActionOption) {
            count += 69
            accessState = count % 128
            if (count % 2 == 0) {
                throw NullPointerException()
            }
            return false
        }
        if (indexValue != other.indexValue) {
            return false
        }
        if (titleValue != other.titleValue) {
            val i2 = accessState + 101
            accessCount = i2 % 128
            return false
        }
        if (subTitleValue != other.subTitleValue) {
            val i2 = accessState + 53
            accessCount = i2 % 128
            if (i2 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        return enabledValue == other.enabledValue
    }

    override fun hashCode(): Int {
        val i = accessState + 99
        accessCount = i % 128
        // Uses the usual 31-multiplier chain, with enabled adding 1 or 0. For example, index 1,
        // title hash 3, subTitle hash 5 and enabled true give ((1*31+3)*31+5)*31+1 = 32830.
        val result = ((indexValue.hashCode() * 31 + titleValue.hashCode()) * 31 + subTitleValue.hashCode()) * 31
        var enabled = if (enabledValue) 1 else 0
        if (enabled == 1) {
            val i2 = accessState + 93
            accessCount = i2 % 128
            enabled = 1
        }
        return result + enabled
    }

    override fun toString(): String {
        val sb = StringBuilder()
        val length = PointF.length(0.0f, 0.0f)
        // Each label key is computed at call time from a platform helper result plus a constant.
        val i = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 8353
        val b2 = arrayOfNulls<Any>(1)
        decode("", i, b2)
        // Each of the four decoded labels is interned and placed before index, title, subTitle and
        // enabled in turn, and a closing ')' ends the text.
        val sb1 = sb.append((b2[0] as String).intern()).append(indexValue)
        val i2 = Color.rgb(0, 0, 0) + 16788767
        val b3 = arrayOfNulls<Any>(1)
        decode("", i2, b3)
        val sb2 = sb1.append((b3[0] as String).intern()).append(titleValue)
        val i3 = KeyEvent.getModifierMetaStateMask().toByte() + 23930
        val b4 = arrayOfNulls<Any>(1)
        decode("", i3, b4)
        val sb3 = sb2.append((b4[0] as String).intern()).append(subTitleValue)
        val i4 = TextUtils.indexOf("", '0') + 40460
        val b5 = arrayOfNulls<Any>(1)
        decode("", i4, b5)
        val result = sb3.append((b5[0] as String).intern()).append(enabledValue).append(')').toString()
        val i5 = accessState + 37
        accessCount = i5 % 128
        return result
    }

    /**
     * Takes every value explicitly; callers that want defaults go through copy$default.
     */
    fun copy(index: Int, title: String, subTitle: String, enabled: Boolean): KernelUiActionOption {
        val option = KernelUiActionOption(index, title, subTitle, enabled)
        val i = accessState + 109
        accessCount = i % 128
        return option
    }

    /**
     * componentN follows constructor order for destructuring: component1 is index, component2
     * title, component3 subTitle, component4 enabled.
     */
    operator fun component4(): Boolean {
        val i = accessState + 113
        var i2 = i % 128
        accessCount = i2
        val enabled = enabledValue
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        i2 += 65
        accessState = i2 % 128
        return enabled
    }

    operator fun component3(): String {
        val i = accessState + 3
        accessCount = i % 128
        val subTitle = subTitleValue
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return subTitle
    }

    operator fun component2(): String {
        val i = accessState + 117
        val i2 = i % 128
        accessCount = i2
        val title = titleValue
        val i4 = i2 + 37
        accessState = i4 % 128
        if (i4 % 2 == 0) {
            throw NullPointerException()
        }
        return title
    }

    operator fun component1(): Int {
        val i = accessCount + 75
        accessState = i % 128
        val index = indexValue
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return index
    }
}
