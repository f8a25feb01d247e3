/*
 * Holds one UI action request (a KernelUiActionType, a message key and a list of
 * KernelUiActionOption) with the same data-class style members as the option class. Each of those
 * members steps this file's own companion counters modulo 128 and may throw on some parities.
 * toString takes its labels from a table-driven decode that reads decodeBytes or decodeShorts
 * through XOR with DECODE_MASK and chains each char onto the one before it. The top-level
 * extension toKernelUiActionRequest turns a SpinEMVUIAction into a request: it maps the action
 * type, takes the message's stringName, and wraps each source option with its list position as
 * index.
 */
package io.weldaria.softpos.kernelsdk

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.weldaria.spin.LocalizationField
import io.weldaria.spin.msg.SpinEMVActionType
import io.weldaria.spin.msg.SpinEMVUIAction
import e.b.a.InternalReaderCurrencyMismatch

class KernelUiActionRequest(
    type: KernelUiActionType,
    messageKey: String,
    options: List<KernelUiActionOption>
) {
    /**
     * Stored once at construction; the public properties and componentN functions read these
     * fields.
     */
    private val typeValue: KernelUiActionType = type
    private val messageKeyValue: String = messageKey
    private val optionsValue: List<KernelUiActionOption> = options

    val type: KernelUiActionType
        get() {
            val i = accessState + 7
            val i2 = i % 128
            accessCount = i2
            val type = typeValue
            val i4 = i2 + 79
            accessState = i4 % 128
            if (i4 % 2 == 0) {
                throw NullPointerException()
            }
            return type
        }

    val messageKey: String
        get() {
            var state = accessState
            val i = state + 111
            accessCount = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            val messageKey = messageKeyValue
            state += 41
            accessCount = state % 128
            if (state % 2 != 0) {
                throw NullPointerException()
            }
            return messageKey
        }

    val options: List<KernelUiActionOption>
        get() {
            val i = accessCount + 115
            val i2 = i % 128
            accessState = i2
            val options = optionsValue
            val i4 = i2 + 13
            accessCount = i4 % 128
            if (i4 % 2 != 0) {
                throw NullPointerException()
            }
            return options
        }

    companion object {
        // Counters stepped on every member call; the decoder keeps its own pair.
        private var decodeToggle: Int = 0
        private var decodeState: Int = 1
        private var lengthKey: Int = -1953148748
        /**
         * These counters are separate from KernelUiActionOption's own pair, but equals and
         * toString on the options list also step that class's counters.
         */
        private var accessCount: Int = 0
        private var builderSeed: Int = -1217771535
        private var offsetKey: Int = -753411974
        private var accessState: Int = 1
        /**
         * decode takes its characters from decodeBytes whenever that array is non-null, and falls
         * back to decodeShorts otherwise.
         */
        private var decodeShorts: ShortArray? = null
        private var decodeBytes: ByteArray? = byteArrayOf()

        /**
         * Every table entry and key is XORed with this mask before use.
         */
        private val DECODE_MASK: Long = 0xa605be588b9550c9uL.toLong()

        // Decodes an encoded string from the static tables into out[0].
        private fun decode(salt: Short, seed: Int, lengthInput: Int, mask: Byte, offset: Int, out: Array<Any?>) {
            val visibilityMeasureTree = InternalReaderCurrencyMismatch()
            val sb = StringBuilder()
            // A combined length of -1 means the length is stored in the table itself. In that case
            // it is read at the combined offset, and i4 becomes 1, which shifts the start index
            // below by one.
            var length = LocalizationField.combine(lengthInput, lengthKey)
            val i4 = if (length == -1) 1 else 0
            if (i4 != 0) {
                var bytes = decodeBytes
                if (bytes != null) {
                    val size = bytes.size
                    val converted = ByteArray(size)
                    for (i6 in 0 until size) {
                        converted[i6] = InternalReaderCurrencyMismatch.C(bytes[i6].toInt())
                    }
                    bytes = converted
                }
                length = if (bytes != null) {
                    ((decodeBytes!![LocalizationField.combine(offset, offsetKey)].toLong() xor DECODE_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor DECODE_MASK).toInt()).toByte().toInt()
                } else {
                    ((decodeShorts!![(offsetKey.toLong() xor DECODE_MASK).toInt() + offset].toLong() xor DECODE_MASK).toInt().toShort() +
                            (lengthKey.toLong() xor DECODE_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all table reads and leaves the builder empty.
            if (length > 0) {
                val i6 = decodeState + 119
                decodeToggle = i6 % 128
                // Start index into the table. Entries are read backwards from here, one per char,
                // through the post-decrement below.
                visibilityMeasureTree.mismatchLength = offset + length - 2 + (offsetKey.toLong() xor DECODE_MASK).toInt() + i4
                (KernelConfigResult.Failure.prepare(visibilityMeasureTree, seed, builderSeed, sb) as StringBuilder)
                    .append(visibilityMeasureTree.lastCode)
                // After prepare, lastCode is appended as the first char and kept in mismatchFlag
                // as the base for the next char.
                visibilityMeasureTree.mismatchFlag = visibilityMeasureTree.lastCode
                var bytes = decodeBytes
                if (bytes != null) {
                    val size = bytes.size
                    val converted = ByteArray(size)
                    var i8 = 0
                    while (i8 < size) {
                        val i9 = decodeState + 59
                        decodeToggle = i9 % 128
                        if (i9 % 2 != 0) {
                            converted[i8] = (bytes[i8] / -6483566801021742903L).toInt().toByte()
                            i8 = i8 shl 1
                            continue
                        }
                        converted[i8] = (bytes[i8].toLong() xor DECODE_MASK).toInt().toByte()
                        i8++
                    }
                    bytes = converted
                }
                val fromBytes: Int
                // Sets fromBytes only from whether the converted copy is non-null; the reads below
                // use decodeBytes or decodeShorts directly.
                if (bytes != null) {
                    val i9 = decodeState + 7
                    decodeToggle = i9 % 128
                    fromBytes = 1
                } else {
                    fromBytes = 0
                }
                visibilityMeasureTree.retryCount = 1
                // retryCount runs from 1 to length - 1, adding length - 1 chars after the first
                // one, so the result has length chars.
                while (visibilityMeasureTree.retryCount < length) {
                    if (fromBytes != 0) {
                        val b2 = (decodeBytes!![visibilityMeasureTree.mismatchLength--].toLong() xor DECODE_MASK).toInt().toByte()
                        // Each char equals the previous char plus ((entry + salt), narrowed, XOR
                        // mask). For example, previous 65, entry 3, salt 2 and mask 1 give (5 xor
                        // 1) = 4, and 65 + 4 = 69.
                        visibilityMeasureTree.lastCode =
                            visibilityMeasureTree.mismatchFlag + ((b2 + salt).toByte().toInt() xor mask.toInt())
                    } else {
                        val s1 = (decodeShorts!![visibilityMeasureTree.mismatchLength--].toLong() xor DECODE_MASK).toInt().toShort()
                        visibilityMeasureTree.lastCode =
                            visibilityMeasureTree.mismatchFlag + ((s1 + salt).toShort().toInt() xor mask.toInt())
                    }
                    sb.append(visibilityMeasureTree.lastCode)
                    visibilityMeasureTree.mismatchFlag = visibilityMeasureTree.lastCode
                    visibilityMeasureTree.retryCount++
                }
            }
            val result = sb.toString()
            // The decoder counters are stepped once more, and on an even value it throws before
            // out[0] is written.
            val i6 = decodeToggle + 21
            decodeState = i6 % 128
            if (i6 % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = result
        }

        /**
         * Default-argument bridge for copy. Set mask bits select the request's own value: 1 for
         * type, 2 for messageKey, 4 for options. For example, mask 4 keeps the caller's type and
         * key but reuses this request's options. The marker argument is not read.
         */
        @JvmStatic
        fun `copy$default`(
            request: KernelUiActionRequest,
            type: KernelUiActionType?,
            s: String?,
            list: List<KernelUiActionOption>?,
            mask: Int,
            marker: Any?
        ): KernelUiActionRequest {
            var newType = type
            var newKey = s
            var newList = list
            var count = accessCount
            val i2 = count + 87
            accessState = i2 % 128
            if ((mask and 1) != 0) {
                val i4 = count + 63
                accessState = i4 % 128
                if (i4 % 2 == 0) {
                    newType = request.typeValue
                    throw ArithmeticException("/ by zero")
                } else {
                    newType = request.typeValue
                }
            }
            if ((mask and 2) != 0) {
                val i4 = count + 19
                accessState = i4 % 128
                newKey = request.messageKeyValue
                count += 79
                accessState = count % 128
            }
            if ((mask and 4) != 0) {
                newList = request.optionsValue
                val i4 = accessState + 67
                accessCount = i4 % 128
            }
            // The !! throws when an argument is null and its mask bit is clear.
            return request.copy(newType!!, newKey!!, newList!!)
        }
    }

    /**
     * Compares in this order: identity, type by reference, messageKey, then options by list
     * equality, which calls KernelUiActionOption.equals on each element pair.
     */
    override fun equals(other: Any?): Boolean {
        val i = accessCount + 119
        var i2 = i % 128
        accessState = i2
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is KernelUiActionRequest) {
            val i3 = i2 + 91
            accessCount = i3 % 128
            i2 += 39
            accessCount = i2 % 128
            if (i2 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        if (typeValue !== other.typeValue) {
            i2 += 119
            accessCount = i2 % 128
            return false
        }
        if (messageKeyValue != other.messageKeyValue) {
            return false
        }
        if (optionsValue != other.optionsValue) {
            return false
        }
        val i3 = accessCount + 107
        accessState = i3 % 128
        if (i3 % 2 == 0) {
            throw NullPointerException()
        }
        return true
    }

    override fun hashCode(): Int {
        val i = accessCount + 115
        accessState = i % 128
        val result: Int
        if (i % 2 == 0) {
            // The formula depends on parity. With accessCount 0, i is 115, which is odd, so the
            // usual 31-multiplier chain runs; accessState then becomes 115, and i3 is 136, which
            // is even, so the result is returned.
            result = (((typeValue.hashCode() - 115) ushr messageKeyValue.hashCode()) shl 3) ushr optionsValue.hashCode()
        } else {
            val partial = (typeValue.hashCode() * 31 + messageKeyValue.hashCode()) * 31
            result = optionsValue.hashCode() + partial
        }
        val i3 = accessState + 21
        accessCount = i3 % 128
        if (i3 % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        // The arguments for all three decode calls are derived at call time from ViewConfiguration
        // and other platform helpers combined with constants.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val s = (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toShort()
        val i1 = View.resolveSizeAndState(0, 0, 0) - 1023350509
        val i2 = Color.alpha(0) - 126
        val b = (ViewConfiguration.getWindowTouchSlop() shr 8).toByte()
        val i3 = -1484949683 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val b2 = arrayOfNulls<Any>(1)
        decode(s, i1, i2, b, i3, b2)
        // The three decoded labels are interned and placed before type, messageKey and options in
        // turn. The options list prints through each option's toString, and a closing ')' is
        // appended at the end.
        val sb1 = sb.append((b2[0] as String).intern()).append(typeValue)
        val s1 = TextUtils.indexOf("", "", 0).toShort()
        val i4 = -1023350540 - (ViewConfiguration.getTouchSlop() shr 8)
        val i5 = KeyEvent.keyCodeFromString("") - 126
        val b1 = (ViewConfiguration.getDoubleTapTimeout() shr 16).toByte()
        val i6 = -1484949656 + (ViewConfiguration.getScrollBarSize() shr 8)
        val b3 = arrayOfNulls<Any>(1)
        decode(s1, i4, i5, b1, i6, b3)
        val sb2 = sb1.append((b3[0] as String).intern()).append(messageKeyValue)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val s2 = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toShort()
        val i7 = TextUtils.lastIndexOf("", '0', 0) - 1023350539
        val i8 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 126
        val b4 = (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte()
        val i9 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 1484949643
        val b5 = arrayOfNulls<Any>(1)
        decode(s2, i7, i8, b4, i9, b5)
        val result = sb2.append((b5[0] as String).intern()).append(optionsValue).append(')').toString()
        val i10 = accessState + 67
        accessCount = i10 % 128
        return result
    }

    /**
     * Builds a new request from the given values; the list is passed on as given, not rebuilt.
     */
    fun copy(
        type: KernelUiActionType,
        messageKey: String,
        options: List<KernelUiActionOption>
    ): KernelUiActionRequest {
        val request = KernelUiActionRequest(type, messageKey, options)
        val i = accessCount + 85
        accessState = i % 128
        return request
    }

    /**
     * componentN follows constructor order: component1 is type, component2 messageKey, component3
     * options.
     */
    operator fun component3(): List<KernelUiActionOption> {
        val i = accessCount + 85
        val i2 = i % 128
        accessState = i2
        val options = optionsValue
        val i4 = i2 + 95
        accessCount = i4 % 128
        return options
    }

    operator fun component2(): String {
        val state = accessState
        val i = state + 65
        accessCount = i % 128
        val messageKey = messageKeyValue
        val i3 = state + 103
        accessCount = i3 % 128
        if (i3 % 2 != 0) {
            throw NullPointerException()
        }
        return messageKey
    }

    operator fun component1(): KernelUiActionType {
        var state = accessState
        val i = state + 105
        accessCount = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val type = typeValue
        state += 101
        accessCount = state % 128
        if (state % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return type
    }
}

fun SpinEMVUIAction.toKernelUiActionRequest(context: Context): KernelUiActionRequest {
    // This when is an expression without else, so it must cover every SpinEMVActionType value. Any
    // value added there needs a branch here before the code compiles.
    val actionType = when (this.type) {
        SpinEMVActionType.SP_MSG_ACTION_SELECT_APPLICATION -> KernelUiActionType.SELECT_APPLICATION
        SpinEMVActionType.SP_MSG_ACTION_CONFIRM_APPLICATION -> KernelUiActionType.CONFIRM_APPLICATION
        SpinEMVActionType.SP_MSG_ACTION_SELECT_LANGUAGE -> KernelUiActionType.SELECT_LANGUAGE
        SpinEMVActionType.SP_MSG_ACTION_ENTER_ONLINE_PIN -> KernelUiActionType.ENTER_ONLINE_PIN
        SpinEMVActionType.SP_MSG_ACTION_ENTER_OFFLINE_PIN -> KernelUiActionType.ENTER_OFFLINE_PIN
        SpinEMVActionType.SP_MSG_ACTION_VOICE_REFERRALS -> KernelUiActionType.VOICE_REFERRALS
        SpinEMVActionType.SP_CONTACT_MSG_ACTION_NOT_APPLICABLE -> KernelUiActionType.NOT_APPLICABLE
    }

    // A null msg gives an empty key.
    val message = this.msg?.stringName ?: ""

    // A null options list gives no options. Each index is the option's position in the source
    // list, and a null title or subTitle becomes an empty string.
    val optionsList = (this.options ?: emptyList()).mapIndexed { index, option ->
        KernelUiActionOption(
            index = index,
            title = option.title ?: "",
            subTitle = option.subTitle ?: "",
            enabled = option.isEnabled
        )
    }

    return KernelUiActionRequest(
        type = actionType,
        messageKey = message,
        options = optionsList
    )
}
