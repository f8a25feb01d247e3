/*
 * VasState has three states: Reading, Waiting, or a Result holding a Vas that may be null.
 * Result.toString gets five parameters from constants and Android framework calls, passes them to
 * decryptString, and builds its text from the prefix written into a one-element array, the value
 * and a closing parenthesis. decryptString walks a stored byte table backwards, building each
 * character from the one before it. Both companion objects load the same native library when first
 * initialized, which has to happen before their external functions run.
 */
package io.weldaria.softpos.kernelsdk

import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import e.b.a.InternalReaderCurrencyMismatch
import io.weldaria.spin.LocalizationField

/**
 * Because the class is sealed, a when over VasState can cover Reading, Result and Waiting without
 * an else branch.
 */
sealed class VasState {
    object Reading : VasState()
    data class Result(val value: Vas?) : VasState() {

        /**
         * This replaces the toString the data class would otherwise generate.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            val shift = View.resolveSizeAndState(0, 0, 0).toShort()
            // Each parameter is a fixed constant adjusted by a framework call, so the calls only
            // shift the constants.
            val charSeed = -428236946 + AndroidCharacter.getMirror('0').code
            val encodedLength = -96 - ExpandableListView.getPackedPositionType(0L)
            val xorKey = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 16).toByte()
            val offset = 728230916 + (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            // decryptString returns nothing and writes its result into out[0].
            val out = arrayOfNulls<Any>(1)
            decryptString(shift, charSeed, encodedLength, xorKey, offset, out)
            // The cast holds because decryptString always stores a String in out[0].
            return builder.append((out[0] as String).intern()).append(value).append(')').toString()
        }

        companion object {
            init {
                // This must run before g is called, or the native method has no implementation to
                // bind to.
                System.loadLibrary("bdd10e")
            }

            /**
             * Values are XORed as Long and then narrowed, so a byte only sees the mask's low eight
             * bits and an Int only its low 32.
             */
            private val XOR_MASK: Long = 0xA605BE588B9550C9UL.toLong()

            private var counterSeed: Int = 0
            private var counterSink: Int = 1
            /**
             * The short table is read only on branches taken when encodedBytes is null.
             */
            private val encodedShorts: ShortArray? = null
            private val offsetKey: Int = 1594704693
            private val lengthKey: Int = -1953148778
            private val charKey: Int = -1844236163
            private val encodedBytes: ByteArray? =
                byteArrayOf(103, 1, 41, -48, -46, 50, -105, 109, -47, 46, -37, -41, -54)

            @JvmStatic
            external fun g(code: Int, first: Any?, second: Any?): Long

            // The string decoders' mixing step under the names they call it by: each is [g].

            @JvmStatic
            fun transform(value: Char, first: Any?, second: Any?): Long = g(value.code, first, second)

            @JvmStatic
            fun scramble(value: Char, first: Any?, second: Any?): Long = g(value.code, first, second)

            @JvmStatic
            fun scrambleChar(value: Char, first: Any?, second: Any?): Long = g(value.code, first, second)

            @JvmStatic
            fun mixChar(value: Char, first: Any?, second: Any?): Long = g(value.code, first, second)

            @JvmStatic
            fun decodeStep(value: Char, first: Any?, second: Any?): Long = g(value.code, first, second)

            // Decodes an obfuscated string and stores it in out[0].
            private fun decryptString(shift: Short, charSeed: Int, encodedLength: Int, xorKey: Byte, offset: Int, out: Array<Any?>) {
                val state = InternalReaderCurrencyMismatch()
                val builder = StringBuilder()
                var length = LocalizationField.combine(encodedLength, lengthKey)
                val extra: Int
                // counterSeed is never assigned, so 0 + 43 = 43 is odd and extra becomes 1
                // whenever length is -1.
                if (length == -1) {
                    val next = counterSeed + 43
                    counterSink = next % 128
                    extra = if (next % 2 != 0) 1 else 0
                } else {
                    extra = 0
                }
                // When extra is set, the length is recomputed from one masked table entry plus the
                // masked lengthKey, narrowed to a byte.
                if (extra != 0) {
                    val next = counterSeed + 91
                    counterSink = next % 128
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val copy = ByteArray(size)
                        var index = 0
                        while (index < size) {
                            copy[index] = InternalReaderCurrencyMismatch.C(bytes[index].toInt())
                            index++
                            val step = counterSeed + 119
                            counterSink = step % 128
                        }
                        bytes = copy
                    }
                    length = if (bytes != null) {
                        ((encodedBytes!![LocalizationField.combine(offset, offsetKey)].toLong() xor XOR_MASK).toInt().toByte() +
                                (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    } else {
                        ((encodedShorts!![(offsetKey.toLong() xor XOR_MASK).toInt() + offset].toLong() xor XOR_MASK).toInt().toShort() +
                                (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                    }
                }
                // A length of zero or less skips decoding, and out[0] receives whatever the
                // builder holds.
                if (length > 0) {
                    // The cursor starts near the end of the range and counts down, so characters
                    // come from the table in reverse order.
                    state.mismatchLength = offset + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt() + extra
                    (KernelConfigResult.Failure.beginDecoding(state, charSeed, charKey, builder) as StringBuilder).append(state.lastCode)
                    state.mismatchFlag = state.lastCode
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val copy = ByteArray(size)
                        for (index in 0 until size) {
                            copy[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                        }
                        bytes = copy
                    }
                    val useBytes = if (bytes != null) 1 else 0
                    state.retryCount = 1
                    while (state.retryCount < length) {
                        val step = counterSeed + 27
                        counterSink = step % 128
                        if (useBytes != 0) {
                            val value = (encodedBytes!![state.mismatchLength--].toLong() xor XOR_MASK).toInt().toByte()
                            // Each character is the previous character's code plus the masked byte
                            // shifted by shift and XORed with xorKey, so an error in one entry
                            // carries into every later character.
                            state.lastCode = (state.mismatchFlag.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (encodedShorts!![state.mismatchLength--].toLong() xor XOR_MASK).toInt().toShort()
                            state.lastCode = (state.mismatchFlag.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.lastCode)
                        state.mismatchFlag = state.lastCode
                        state.retryCount++
                    }
                }
                out[0] = builder.toString()
            }
        }
    }
    object Waiting : VasState()

    companion object {
        init {
            System.loadLibrary("bdd10e")
        }

        /**
         * This relies on the library loaded in the init block above.
         */
        @JvmStatic
        external fun G(first: Long, second: Long, third: Long): Char

        // Steps of the device string decoders that call them; the decoder is not in the tree.

        @JvmStatic
        fun decodeValue(code: Int, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun decodeValue(code: Long, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun mixChar(code: Int, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun mix(value: Int, index: Int, key: Long, salt: Char): Long =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun decodeChar(value: Int, offset: Int, key: Long): Char =
            throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun prepareBuilder(state: Any?, seed: Int, key: Int, builder: Any?): Any? =
            throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}
