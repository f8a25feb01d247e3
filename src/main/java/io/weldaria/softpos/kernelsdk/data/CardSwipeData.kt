/*
 * Holds one card swipe (an id, a transaction type, a card type, three track strings, three
 * per-track error codes and a swipe direction) as an immutable value with data-class-style
 * accessors, equals, hashCode, toString, copy and componentN functions. Each value sits in a
 * private backing field that the public members read. Most members also advance two shared
 * companion counters, flowCounterA and flowCounterB, and several throw when a counter sum has a
 * given parity. Whether a call returns therefore depends on the calls made before it on any
 * instance. toString gets its labels from the companion helpers decodeString and decodeChars,
 * which return their result in slot 0 of a one-element array.
 */
package io.weldaria.softpos.kernelsdk.data

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import codec.runtime.state.IndexHolder
import codec.runtime.state.MixState
import io.weldaria.softpos.kernelsdk.KernelConfigResult
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.KernelTransactionType
import io.weldaria.softpos.kernelsdk.KernelUiActionOption
import io.weldaria.softpos.kernelsdk.advanceIndex
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import io.weldaria.softpos.kernelsdk.nfc.devices.`MelveliaDevice$enableReader$2`
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.spin.SpinEMVTransactionData

/**
 * Data read from a card swipe: the three tracks, their error codes
 * and the swipe direction.
 */
class CardSwipeData(
    uuid: String,
    transactionType: KernelTransactionType,
    cardType: CardType,
    track1: String?,
    track2: String?,
    track3: String?,
    track1ErrorCode: Int?,
    track2ErrorCode: Int?,
    track3ErrorCode: Int?,
    swipeDirection: Int?
) {
    /**
     * The backing fields are set once from the constructor and never reassigned; equals, hashCode
     * and copy read them directly instead of going through the counting getters.
     */
    private val _uuid: String = uuid
    private val _transactionType: KernelTransactionType = transactionType
    private val _cardType: CardType = cardType
    private val _track1: String? = track1
    private val _track2: String? = track2
    private val _track3: String? = track3
    private val _track1ErrorCode: Int? = track1ErrorCode
    private val _track2ErrorCode: Int? = track2ErrorCode
    private val _track3ErrorCode: Int? = track3ErrorCode
    private val _swipeDirection: Int? = swipeDirection

    /**
     * Adds 21 to flowCounterB, stores the sum mod 128 in flowCounterA and throws if the sum is
     * odd; otherwise it adds 73, stores that in flowCounterB and throws if it is even. From
     * flowCounterB = 1: 22 is even, so flowCounterA becomes 22; 95 is odd, so uuid returns and
     * flowCounterB is 95.
     */
    val uuid: String
        get() {
            val step = flowCounterB + 21
            val next = step % 128
            flowCounterA = next
            val parity = step % 2
            val value = _uuid
            if (parity != 0) {
                throw ArithmeticException("/ by zero")
            }
            val after = next + 73
            flowCounterB = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Both sums start from the same flowCounterA, so the second write to flowCounterB replaces the
     * first. The getter returns only when both sums are odd, that is when flowCounterA is even.
     * From 0, flowCounterB ends at 63.
     */
    val transactionType: KernelTransactionType
        get() {
            val current = flowCounterA
            val step = current + 109
            flowCounterB = step % 128
            val parity = step % 2
            val value = _transactionType
            if (parity == 0) {
                throw ArithmeticException("/ by zero")
            }
            val after = current + 63
            flowCounterB = after % 128
            if (after % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Returns only when flowCounterA + 119 is odd, that is when flowCounterA is even; flowCounterA
     * itself is not changed.
     */
    val cardType: CardType
        get() {
            val step = flowCounterA + 119
            flowCounterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return _cardType
        }

    /**
     * Never throws; both writes go to flowCounterB from the same flowCounterA, so the net effect
     * is flowCounterB = (flowCounterA + 95) mod 128.
     */
    val track1: String?
        get() {
            val current = flowCounterA
            val step = current + 75
            flowCounterB = step % 128
            val value = _track1
            val after = current + 95
            flowCounterB = after % 128
            return value
        }

    /**
     * Never throws. From flowCounterB = 1, flowCounterA becomes 110 and flowCounterB becomes (110
     * + 97) mod 128 = 79.
     */
    val track2: String?
        get() {
            val step = flowCounterB + 109
            val next = step % 128
            flowCounterA = next
            val value = _track2
            val after = next + 97
            flowCounterB = after % 128
            return value
        }

    /**
     * 9 + 47 is even, so the second sum has the parity of flowCounterB on entry; the getter throws
     * NullPointerException whenever flowCounterB was even.
     */
    val track3: String?
        get() {
            val step = flowCounterB + 9
            val next = step % 128
            flowCounterA = next
            val value = _track3
            val after = next + 47
            flowCounterB = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * 11 + 43 is even, so like track3 this throws whenever flowCounterB was even on entry.
     */
    val track1ErrorCode: Int?
        get() {
            val step = flowCounterB + 11
            val next = step % 128
            flowCounterA = next
            val value = _track1ErrorCode
            val after = next + 43
            flowCounterB = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Both writes go to flowCounterA from the same flowCounterB, so only the second remains; it
     * throws when flowCounterB is even, because flowCounterB + 105 is then odd.
     */
    val track2ErrorCode: Int?
        get() {
            val current = flowCounterB
            val step = current + 21
            flowCounterA = step % 128
            val value = _track2ErrorCode
            val after = current + 105
            flowCounterA = after % 128
            if (after % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Throws when flowCounterB is even; from flowCounterB = 1, 1 + 23 = 24 is even, so it returns
     * and flowCounterA becomes 24.
     */
    val track3ErrorCode: Int?
        get() {
            val current = flowCounterB
            val step = current + 17
            flowCounterA = step % 128
            val value = _track3ErrorCode
            val after = current + 23
            flowCounterA = after % 128
            if (after % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Returns only when flowCounterA is even. From flowCounterA = 0, 111 is odd, so flowCounterB
     * becomes 111 and flowCounterA becomes (111 + 21) mod 128 = 4.
     */
    val swipeDirection: Int?
        get() {
            val step = flowCounterA + 111
            val next = step % 128
            flowCounterB = next
            val parity = step % 2
            val value = _swipeDirection
            if (parity == 0) {
                throw ArithmeticException("/ by zero")
            }
            val after = next + 21
            flowCounterA = after % 128
            return value
        }

    /**
     * Compares the ten backing fields in constructor order and stops at the first mismatch.
     * Strings and nullable Ints are compared with ==. On a differing uuid, track1, track2 or
     * swipeDirection, the returned Boolean is taken from the parity of a counter sum rather than
     * being a constant.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = flowCounterB + 5
            flowCounterA = step % 128
            return true
        }
        // Null and any object that is not a CardSwipeData are unequal.
        if (other !is CardSwipeData) {
            return false
        }
        if (_uuid != other._uuid) {
            val step = flowCounterB + 125
            val next = step % 128
            flowCounterA = next
            val result = step % 2 != 0
            val after = next + 97
            flowCounterB = after % 128
            return result
        }
        // Both type fields are compared by reference with !== rather than with equals.
        if (_transactionType !== other._transactionType) {
            return false
        }
        if (_cardType !== other._cardType) {
            return false
        }
        if (_track1 != other._track1) {
            val step = flowCounterB + 23
            flowCounterA = step % 128
            return step % 2 != 0
        }
        if (_track2 != other._track2) {
            val step = flowCounterA + 77
            flowCounterB = step % 128
            return step % 2 == 0
        }
        if (_track3 != other._track3) {
            return false
        }
        if (_track1ErrorCode != other._track1ErrorCode) {
            return false
        }
        if (_track2ErrorCode != other._track2ErrorCode) {
            return false
        }
        if (_track3ErrorCode != other._track3ErrorCode) {
            val step = flowCounterB + 87
            flowCounterA = step % 128
            return false
        }
        if (_swipeDirection != other._swipeDirection) {
            val step = flowCounterA + 7
            flowCounterB = step % 128
            return step % 2 == 0
        }
        return true
    }

    /**
     * Folds the fields in the same order as equals with the multiply-by-31 scheme; a null String
     * or Int usually contributes 0. With all seven nullable fields null and both parity-dependent
     * terms 0, the result is ((u*31 + t)*31 + c) multiplied by 31 seven times, where u, t and c
     * are the uuid, transaction type and card type hashes.
     */
    override fun hashCode(): Int {
        val step = flowCounterA + 107
        flowCounterB = step % 128
        val base = ((_uuid.hashCode() * 31 + _transactionType.hashCode()) * 31 + _cardType.hashCode()) * 31
        val track1 = _track1
        var swipeHash = 0
        val track1Hash: Int
        if (track1 == null) {
            val nullStep = flowCounterB + 115
            flowCounterA = nullStep % 128
            track1Hash = 0
        } else {
            track1Hash = track1.hashCode()
        }
        val withTrack1 = (base + track1Hash) * 31
        val track2 = _track2
        val withTrack2 = (withTrack1 + (track2?.hashCode() ?: 0)) * 31
        val track3 = _track3
        val withTrack3 = (withTrack2 + (track3?.hashCode() ?: 0)) * 31
        val track1ErrorCode = _track1ErrorCode
        val error1Hash: Int
        // A null track1ErrorCode contributes 1 instead of 0 when flowCounterA + 25 is even, so
        // this term varies with counter state.
        if (track1ErrorCode == null) {
            val nullStep = flowCounterA + 25
            flowCounterB = nullStep % 128
            error1Hash = if (nullStep % 2 == 0) 1 else 0
        } else {
            error1Hash = track1ErrorCode.hashCode()
        }
        val withError1 = (withTrack3 + error1Hash) * 31
        val track2ErrorCode = _track2ErrorCode
        val error2Hash: Int
        if (track2ErrorCode == null) {
            val nullStep = flowCounterA + 101
            flowCounterB = nullStep % 128
            error2Hash = 0
        } else {
            error2Hash = track2ErrorCode.hashCode()
        }
        val withError2 = (withError1 + error2Hash) * 31
        val track3ErrorCode = _track3ErrorCode
        val withError3 = (withError2 + (track3ErrorCode?.hashCode() ?: 0)) * 31
        val swipeDirection = _swipeDirection
        // A null swipeDirection contributes 1 when flowCounterB + 81 is odd. A non-null one
        // contributes its own hash, and flowCounterB then moves to flowCounterA + 77 mod 128.
        if (swipeDirection == null) {
            val nullStep = flowCounterB + 81
            flowCounterA = nullStep % 128
            if (nullStep % 2 != 0) {
                swipeHash = 1
            }
        } else {
            swipeHash = swipeDirection.hashCode()
            val afterStep = flowCounterA + 77
            flowCounterB = afterStep % 128
        }
        return withError3 + swipeHash
    }

    /**
     * Builds "label value" pairs for all ten fields in constructor order and closes with ')'. Each
     * label comes from decodeString (a seed char, an offset Int and three strings) or decodeChars
     * (an IntArray spec, a key and a reverse flag). The label is then cast to String and interned.
     * Null fields are appended by StringBuilder as the text null.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val seed1 = (54240 - Color.alpha(0)).toChar()
        val offset1 = -1816745378 - KeyEvent.keyCodeFromString("")
        val part1 = arrayOfNulls<Any>(1)
        decodeString(seed1, "", "", offset1, "", part1)
        val builder1 = builder.append((part1[0] as String).intern()).append(_uuid)
        val seed2 = (KeyEvent.normalizeMetaState(0) + 51098).toChar()
        val offset2 = -1 - android.os.Process.getGidForName("")
        val part2 = arrayOfNulls<Any>(1)
        decodeString(seed2, "", "", offset2, "", part2)
        val builder2 = builder1.append((part2[0] as String).intern()).append(_transactionType)
        val spec3 = intArrayOf()
        val part3 = arrayOfNulls<Any>(1)
        decodeChars(spec3, "", false, part3)
        val builder3 = builder2.append((part3[0] as String).intern()).append(_cardType)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // Maps the sign of the zoom-controls timeout to -1, 0 or 1 and subtracts 1; converting
        // that Int to Char keeps only its low 16 bits.
        val seed4 = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
        val offset4 = 608393830 - TextUtils.getTrimmedLength("")
        val part4 = arrayOfNulls<Any>(1)
        decodeString(seed4, "", "", offset4, "", part4)
        val builder4 = builder3.append((part4[0] as String).intern()).append(_track1)
        val spec5 = intArrayOf()
        val part5 = arrayOfNulls<Any>(1)
        decodeChars(spec5, "", true, part5)
        val builder5 = builder4.append((part5[0] as String).intern()).append(_track2)
        val spec6 = intArrayOf()
        val part6 = arrayOfNulls<Any>(1)
        decodeChars(spec6, "", true, part6)
        val builder6 = builder5.append((part6[0] as String).intern()).append(_track3)
        val spec7 = intArrayOf()
        val part7 = arrayOfNulls<Any>(1)
        decodeChars(spec7, "", false, part7)
        val builder7 = builder6.append((part7[0] as String).intern()).append(_track1ErrorCode)
        val spec8 = intArrayOf()
        val part8 = arrayOfNulls<Any>(1)
        decodeChars(spec8, "", false, part8)
        val builder8 = builder7.append((part8[0] as String).intern()).append(_track2ErrorCode)
        val seed9 = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 46015).toChar()
        val offset9 = TextUtils.indexOf("", '0', 0) + 1
        val part9 = arrayOfNulls<Any>(1)
        decodeString(seed9, "", "", offset9, "", part9)
        val builder9 = builder8.append((part9[0] as String).intern()).append(_track3ErrorCode)
        val spec10 = intArrayOf()
        val part10 = arrayOfNulls<Any>(1)
        decodeChars(spec10, "", false, part10)
        val text = builder9.append((part10[0] as String).intern()).append(_swipeDirection).append(')').toString()
        // After the text is complete, toString throws instead of returning when flowCounterB + 63
        // is odd, that is when flowCounterB was even.
        val step = flowCounterB + 63
        flowCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Each parameter defaults to the current backing field, so a caller names only the fields that
     * change. The new instance is built first, and the call throws instead of returning it when
     * flowCounterA is odd, because flowCounterA + 109 is then even.
     */
    fun copy(
        uuid: String = _uuid,
        transactionType: KernelTransactionType = _transactionType,
        cardType: CardType = _cardType,
        track1: String? = _track1,
        track2: String? = _track2,
        track3: String? = _track3,
        track1ErrorCode: Int? = _track1ErrorCode,
        track2ErrorCode: Int? = _track2ErrorCode,
        track3ErrorCode: Int? = _track3ErrorCode,
        swipeDirection: Int? = _swipeDirection
    ): CardSwipeData {
        val data = CardSwipeData(
            uuid, transactionType, cardType, track1, track2, track3, track1ErrorCode,
            track2ErrorCode, track3ErrorCode, swipeDirection
        )
        val step = flowCounterA + 109
        flowCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return data
    }

    /**
     * component1 to component10 return the fields in constructor order for destructuring, each
     * with its own counter step. This one returns swipeDirection unless flowCounterA + 81 is even,
     * that is unless flowCounterA is odd.
     */
    operator fun component10(): Int? {
        val current = flowCounterA
        val step = current + 93
        flowCounterB = step % 128
        val value = _swipeDirection
        val after = current + 81
        flowCounterB = after % 128
        if (after % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * Never throws; the net effect is flowCounterB = (old flowCounterB + 42) mod 128.
     */
    operator fun component9(): Int? {
        val step = flowCounterB + 35
        val next = step % 128
        flowCounterA = next
        val value = _track3ErrorCode
        val after = next + 7
        flowCounterB = after % 128
        return value
    }

    /**
     * Throws when flowCounterB + 47 is odd, that is when flowCounterB was even.
     */
    operator fun component8(): Int? {
        val step = flowCounterB + 47
        flowCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return _track2ErrorCode
    }

    /**
     * Never throws; flowCounterA ends at (flowCounterB + 81) mod 128, and the first write is
     * overwritten.
     */
    operator fun component7(): Int? {
        val current = flowCounterB
        val step = current + 9
        flowCounterA = step % 128
        val value = _track1ErrorCode
        val after = current + 81
        flowCounterA = after % 128
        return value
    }

    /**
     * The parity check runs before _track3 is read; it throws when flowCounterA is odd.
     */
    operator fun component6(): String? {
        val step = flowCounterA + 111
        val next = step % 128
        flowCounterB = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val value = _track3
        val after = next + 97
        flowCounterA = after % 128
        return value
    }

    /**
     * Throws when flowCounterA is odd, because flowCounterA + 61 is then even.
     */
    operator fun component5(): String? {
        val step = flowCounterA + 61
        flowCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return _track2
    }

    /**
     * Throws when flowCounterA is odd, because flowCounterA + 31 is then even.
     */
    operator fun component4(): String? {
        val step = flowCounterA + 31
        flowCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return _track1
    }

    /**
     * Never throws; it only moves both counters.
     */
    operator fun component3(): CardType {
        val step = flowCounterB + 13
        val next = step % 128
        flowCounterA = next
        val value = _cardType
        val after = next + 55
        flowCounterB = after % 128
        return value
    }

    /**
     * The second sum is flowCounterB + 8, so it has the parity of flowCounterB on entry; the call
     * throws when flowCounterB was even.
     */
    operator fun component2(): KernelTransactionType {
        val step = flowCounterB + 7
        val next = step % 128
        flowCounterA = next
        val value = _transactionType
        val after = next + 1
        flowCounterB = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * From the starting flowCounterB = 1, 1 + 107 = 108 is even, so it returns _uuid and leaves
     * flowCounterA at 108.
     */
    operator fun component1(): String {
        val current = flowCounterB
        val step = current + 119
        flowCounterA = step % 128
        val value = _uuid
        val after = current + 107
        flowCounterA = after % 128
        if (after % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * Everything here is static, so all instances and all threads read and write the same counters
     * and cipher fields.
     */
    companion object {
        // Counters advanced by the string decoders.
        private var rotatingCounterA = 0
        private var rotatingCounterB = 1

        init {
            System.loadLibrary("")
        }

        // Counters advanced by every member; their parity guards the throwing branches.
        private var flowCounterA = 0
        /**
         * The counters start at 0 and 1. Each update stores a non-negative sum mod 128, so they
         * stay in 0..127.
         */
        private var flowCounterB = 1
        /**
         * cipherKey, cipherSeed and maskChar are each xored with the same 64-bit constant inside
         * decodeString and folded into every character it produces.
         */
        private var cipherKey: Long = 7544799953797883127L
        private var cipherSeed = 2072093943
        private var maskChar = '\u959f'
        /**
         * decodeChars transforms this table and slices it; the offset in a spec indexes into it.
         */
        private var charTable: CharArray? = charArrayOf()

        @JvmStatic
        external fun e(index: Int): Long

        // Table step of the string decoders that call it; the decoder is not in the tree.
        @JvmStatic
        fun charCode(value: Char): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        /**
         * Throws UnsupportedOperationException on every call, as charCode does.
         */
        @JvmStatic
        fun widenChar(value: Char): Int = throw UnsupportedOperationException("hidden decoder not in the tree")

        /**
         * Turns k3 into a String of the same length and stores it in r[0]. k2 and k1 are copied
         * into working arrays x1 and x2 and perturbed with keyLo and k4. Each output char then
         * mixes the matching k3 char with an evolving x1 char. k1, k2 and k3 must be non-null,
         * because the !! casts below throw on null.
         */
        private fun decodeString(
            keyLo: Char, k1: String?, k2: String?,
            k4: Int, k3: String?, r: Array<Any?>,
        ) {
            val b1: CharArray?
            if (k3 != null) {
                val step = rotatingCounterB + 39
                rotatingCounterA = step % 128
                b1 = k3.toCharArray()
            } else {
                b1 = null
            }
            val b2 = k2?.toCharArray()
            val b3 = k1?.toCharArray()
            val state = MixState()
            val sz1: Int = b2!!.size
            val x1 = CharArray(sz1)
            val sz2: Int = b3!!.size
            val x2 = CharArray(sz2)
            System.arraycopy(b2, 0, x1, 0, sz1)
            System.arraycopy(b3, 0, x2, 0, sz2)
            // Needs at least one char in k2 and three in k1, or these indexed writes throw.
            x1[0] = (x1[0].code xor keyLo.code).toChar()
            x2[2] = (x2[2].code + k4.toChar().code).toChar()
            val len: Int = b1!!.size
            val out = CharArray(len)
            // state.position is the loop index; it is passed along with the state to every helper
            // below.
            state.position = 0
            while (state.position < len) {
                val step = rotatingCounterA + 3
                rotatingCounterB = step % 128
                val source = KernelError.sourceIndex(state)
                val target = KernelState.targetIndex(state)
                // x1 is indexed by position mod 4, so k2 needs at least four chars once k3 has
                // four or more. x1 and x2 at the target index are rewritten before the output char
                // is formed, so each step depends on every earlier one.
                KernelConfigResult.mixStep(state, x1[state.position % 4].code * 32718, x2[source])
                x2[target] = ReaderException.mixChar(x1[target].code * 32718, x2[source])
                x1[target] = state.mixedChar
                val position = state.position
                val encoded = b1[state.position]
                // The combined value is a Long; the final toInt().toChar() keeps only its low 16
                // bits as the output char.
                out[position] = ((x1[target].code xor encoded.code).toLong() xor
                        (cipherKey xor 0x68b483957b81a4f7L) xor
                        (cipherSeed.toLong() xor 0x68b483957b81a4f7L).toInt().toLong() xor
                        (maskChar.code.toLong() xor 0x68b483957b81a4f7L).toInt().toChar().code.toLong()).toInt().toChar()
                state.position++
            }
            val decoded = String(out)
            // Throws before r[0] is set when rotatingCounterA + 123 is even, that is when
            // rotatingCounterA is odd; the caller's array slot then stays null.
            val tail = rotatingCounterA + 123
            rotatingCounterB = tail % 128
            if (tail % 2 == 0) {
                throw NullPointerException()
            }
            r[0] = decoded
        }

        /**
         * Builds a String from a slice of charTable described by p. p[0] is the start offset, p[1]
         * the length, p[2] a per-char subtrahend and p[3] a rotation count that is also used as a
         * shift. The slice goes through the optional key, rotation, mirror and adjustment passes
         * in that order, and the result lands in res[0]. p needs at least four entries.
         */
        private fun decodeChars(
            p: IntArray, k: String?, reverse: Boolean,
            res: Array<Any?>,
        ) {
            // Each byte of kb later chooses, per position, which of two char decoders the key pass
            // uses.
            val kb: ByteArray? = if (k != null) (k as java.lang.String).getBytes("") else null
            val idx = IndexHolder()
            val offset = p[0]
            val len = p[1]
            val trim = p[2]
            val mode = p[3]

            // Slice the requested segment out of the transformed character table.
            var table = charTable
            // Each entry is passed through transformChar into a fresh array, so charTable itself
            // is never changed; the !! below throws if the table is null.
            if (table != null) {
                val size = table.size
                val converted = CharArray(size)
                for (i in 0 until size) {
                    converted[i] = `MelveliaDevice$enableReader$2`.transformChar(table[i])
                }
                table = converted
            }
            var seg = CharArray(len)
            // Throws unless offset and len both fit inside the table.
            System.arraycopy(table!!, offset, seg, 0, len)

            // Optionally mix in a key-derived feedback pass.
            if (kb != null) {
                val step = rotatingCounterB + 25
                rotatingCounterA = step % 128
                val acc = CharArray(len)
                idx.heldValue = 0
                var prev = '\u0000'
                while (idx.heldValue < len) {
                    val loopStep = rotatingCounterA + 77
                    rotatingCounterB = loopStep % 128
                    // Byte value 1 selects decodeMarked and any other byte selects decodeUnmarked.
                    // Both receive the previous output char, which starts as NUL, so each result
                    // chains from the one before. kb needs at least len bytes.
                    if (kb[idx.heldValue].toInt() == 1) {
                        acc[idx.heldValue] = SpinEMVTransactionData.decodeMarked(seg[idx.heldValue], prev)
                    } else {
                        acc[idx.heldValue] = KernelUiActionOption.decodeUnmarked(seg[idx.heldValue], prev)
                    }
                    prev = acc[idx.heldValue]
                    advanceIndex(idx, idx)
                }
                seg = acc
            }

            // Rotate the segment by p[3] positions.
            if (mode > 0) {
                val step = rotatingCounterB + 37
                rotatingCounterA = step % 128
                if (step % 2 != 0) {
                    val tmp = CharArray(len)
                    System.arraycopy(seg, 1, tmp, 1, len)
                    System.arraycopy(tmp, 0, seg, len - mode, mode)
                    System.arraycopy(tmp, mode, seg, 0, len / mode)
                } else {
                    val tmp = CharArray(len)
                    System.arraycopy(seg, 0, tmp, 0, len)
                    // Left rotation by mode, which must not exceed len: with len 5 and mode 2,
                    // "abcde" becomes "cdeab", because tmp[0..1] moves to the end and tmp[2..4] to
                    // the front.
                    val split = len - mode
                    System.arraycopy(tmp, 0, seg, split, mode)
                    System.arraycopy(tmp, mode, seg, 0, split)
                }
            }

            // Optional mirror pass.
            if (reverse) {
                // Reverses the segment, so "abc" becomes "cba"; an empty segment stays empty.
                val mirrored = CharArray(len)
                idx.heldValue = 0
                while (idx.heldValue < len) {
                    mirrored[idx.heldValue] = seg[len - idx.heldValue - 1]
                    idx.heldValue++
                }
                seg = mirrored
            }

            // Per-character adjustment of the final characters.
            if (trim > 0) {
                // The loop never changes rotatingCounterA, so every position takes the same
                // branch. On the subtracting branch each char drops by p[2]; for example, with
                // p[2] = 3, 'd' becomes 'a'.
                idx.heldValue = 0
                while (idx.heldValue < len) {
                    val step = rotatingCounterA + 35
                    rotatingCounterB = step % 128
                    val next: Int
                    if (step % 2 == 0) {
                        seg[idx.heldValue] = (seg[idx.heldValue].code shl p[3]).toChar()
                        next = idx.heldValue shl 1
                    } else {
                        seg[idx.heldValue] = (seg[idx.heldValue].code - p[2]).toChar()
                        next = idx.heldValue + 1
                    }
                    idx.heldValue = next
                }
            }

            res[0] = String(seg)
        }
    }
}
