/*
 * Models the outcome of a kernel configuration step as either Success or a Failure carrying a
 * KernelError. Failure equality and hashing use only the error. Failure's toString decodes a text
 * prefix with parameters taken from runtime values, then appends the error and a closing
 * parenthesis. Each companion loads a native library in its init block, so the external functions
 * A and r are ready once that companion is initialised, and the named wrappers only forward to
 * them.
 */
package io.weldaria.softpos.kernelsdk

import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import cipher.text.state.CharCipherState
import io.weldaria.softpos.kernelsdk.nfc.devices.`DspreadDevice$posServiceListener$1`
import io.weldaria.softpos.kernelsdk.utils.KernelError
import io.weldaria.spin.msg.SpinEMVMessageSignal

sealed class KernelConfigResult {
    object Success : KernelConfigResult()
    data class Failure(val error: KernelError) : KernelConfigResult() {
        /**
         * Two failures are equal exactly when their errors are equal, which keeps equals
         * consistent with hashCode below, since that hashes only the error.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            return error == other.error
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            val builder = StringBuilder()
            // The length is the thread id shifted right by 22 plus 14, so any tid below 4194304
            // gives 14. The offset is 198 minus the tap timeout shifted right by 16, so any
            // timeout below 65536 ms gives 198.
            val length = (Process.myTid() shr 22) + 14
            val offset = 198 - (ViewConfiguration.getTapTimeout() shr 16)
            val rotation = TextUtils.getOffsetBefore("", 0) + 14
            val decoded = arrayOfNulls<Any>(1)
            decode(length, false, offset, rotation, "", decoded)
            // decode writes its result into decoded[0], which is cast to String and interned
            // before the error and ')' are appended.
            return builder.append((decoded[0] as String).intern()).append(error).append(')').toString()
        }

        companion object {
            /**
             * Passed together with every decoded char to SpinEMVMessageSignal.m.
             */
            private val decodeKey = -1797826100

            init {
                System.loadLibrary("")
            }

            // Decodes an obfuscated string literal into result[0].
            private fun decode(length: Int, reverse: Boolean, offset: Int, rotation: Int, encoded: String?, result: Array<Any?>) {
                val source = encoded?.toCharArray()
                val state = CharCipherState()
                var decoded = CharArray(length)
                state.index = 0
                // Each char is shifted by offset and then run through SpinEMVMessageSignal.m with
                // decodeKey; the loop ends only when state.index reaches length, and this body
                // never assigns it directly.
                while (state.index < length) {
                    state.currentChar = source!![state.index]
                    decoded[state.index] = state.currentChar + offset
                    val index = state.index
                    decoded[index] = SpinEMVMessageSignal.m(decoded[index], decodeKey)
                    `DspreadDevice$posServiceListener$1`.o(state, state)
                }
                // Rotates left by rotation places: with length 5 and shift 2, "abcde" becomes
                // "cdeab"; a shift above length makes arraycopy throw.
                if (rotation > 0) {
                    state.shift = rotation
                    val copy = CharArray(length)
                    System.arraycopy(decoded, 0, copy, 0, length)
                    System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        reversed[state.index] = decoded[length - state.index - 1]
                        `DspreadDevice$posServiceListener$1`.o(state, state)
                    }
                    decoded = reversed
                }
                result[0] = String(decoded)
            }

            @JvmStatic
            external fun A(value: Any?, first: Int, second: Int, extra: Any?): Any?

            /** The string decoders' builder step, called under this name: it is [A]. */
            @JvmStatic
            fun prepare(value: Any?, first: Int, second: Int, extra: Any?): Any? = A(value, first, second, extra)

            /** The string decoders' builder step, called under this name: it is [A]. */
            @JvmStatic
            fun beginDecoding(value: Any?, first: Int, second: Int, extra: Any?): Any? = A(value, first, second, extra)
        }
    }

    companion object {
        init {
            System.loadLibrary("")
        }

        /**
         * Native entry point behind the five key-step wrappers below, each of which turns its Char
         * argument into its Int code first.
         */
        @JvmStatic
        external fun r(value: Any?, first: Int, second: Int)

        // The string decoders' key step under the names they call it by: each is [r].

        @JvmStatic
        fun mixKey(value: Any?, first: Int, second: Char) = r(value, first, second.code)

        @JvmStatic
        fun mixStep(value: Any?, first: Int, second: Char) = r(value, first, second.code)

        @JvmStatic
        fun combine(value: Any?, first: Int, second: Char) = r(value, first, second.code)

        @JvmStatic
        fun cipherMix(value: Any?, first: Int, second: Char) = r(value, first, second.code)

        @JvmStatic
        fun updateState(value: Any?, first: Int, second: Char) = r(value, first, second.code)
    }

}
