/*
 * Describes one mobile network cell (technology, cell and area identifiers, operator codes and a
 * signal reading) with value equality over all seven properties. hashCode combines the same seven
 * properties with multiplier 31, so equal instances hash alike and work as set or map keys.
 * toString interleaves the values with label strings from the companion's decode. decode runs int
 * pairs through a 16-round Feistel network keyed by subkeys that CardType unmasks. The companion
 * fills its subkey table once, when it is first initialized, before any decode call.
 */
package io.weldaria.softpos.kernelsdk.utils

import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import decoding.support.state.BlockCursor
import decoding.support.state.FeistelState
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.devices.`MelveliaDevice$enableReader$3`

/**
 * lac and psc are mutable and exposed as plain Java fields; since both feed equals and hashCode,
 * changing them while an instance sits in a hash-based collection breaks lookup.
 */
class CellInfo(
    val technology: String,
    val cellId: Int?,
    @JvmField var lac: Int? = null,
    @JvmField var psc: Int? = null,
    val operator: String? = null,
    val networkCode: String? = null,
    val signal: CellSignal,
) {
    /**
     * The identity check is a shortcut; nullable properties match when both sides are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CellInfo) return false

        return technology == other.technology &&
                cellId == other.cellId &&
                lac == other.lac &&
                psc == other.psc &&
                operator == other.operator &&
                networkCode == other.networkCode &&
                signal == other.signal
    }

    /**
     * Each null property adds 0. Example: technology hash h, all nullable properties null and
     * signal hash s give h·31^6 + s, wrapping silently on Int overflow.
     */
    override fun hashCode(): Int {
        var hashCode = technology.hashCode()
        hashCode = 31 * hashCode + (cellId?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (lac?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (psc?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (operator?.hashCode() ?: 0)
        hashCode = 31 * hashCode + (networkCode?.hashCode() ?: 0)
        hashCode = 31 * hashCode + signal.hashCode()
        return hashCode
    }

    /**
     * Values go in the order technology, cellId, lac, psc, operator, networkCode, signal, closed
     * by ')'; null values append as "null". Each label's length is a small constant shifted by a
     * framework call on fixed inputs.
     */
    override fun toString(): String {
        return buildString {
            append(decode(intArrayOf(), 14 - ((Process.getThreadPriority(0) + 20) shr 6)))
            append(technology)
            append(decode(intArrayOf(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 9))
            append(cellId)
            append(decode(intArrayOf(), 5 - TextUtils.lastIndexOf("", '0', 0, 0)))
            append(lac)
            // The fraction's sign is mapped to -1, 0 or 1 before being subtracted from 6.
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            append(decode(intArrayOf(), 6 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)))
            append(psc)
            append(decode(intArrayOf(), 6 - TextUtils.indexOf("", "", 0)))
            append(operator)
            append(decode(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 7))
            append(networkCode)
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            append(decode(intArrayOf(), 10 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)))
            append(signal)
            append(')')
        }
    }

    companion object {
        // Masked subkeys for the string decoder.
        private var subkeys: IntArray? = null

        /**
         * Runs once, when the companion is initialized, so subkeys is set before toString can
         * reach decode.
         */
        init {
            initSubkeys()
        }

        private fun initSubkeys() {
            subkeys = intArrayOf()
        }

        /**
         * decryptString returns its string through slot 0 of a one-element array; interning makes
         * equal labels share one instance.
         */
        private fun decode(data: IntArray, length: Int): String {
            val result = arrayOfNulls<Any>(1)
            decryptString(data, length, result)
            return (result[0] as String).intern()
        }

        // Decodes pairs of ints with a 16-round Feistel network and keeps the first [length] chars.
        private fun decryptString(data: IntArray, length: Int, result: Array<Any?>) {
            // The first unmasked copy only sizes keys; the second copy supplies the values, so
            // subkeys itself is never changed here.
            val state = FeistelState()
            val block = CharArray(4)
            val decoded = CharArray(data.size * 2)
            val stored = subkeys
            val unmasked = if (stored != null) {
                IntArray(stored.size) { CardType.Companion.unmaskKey(stored[it]) }
            } else {
                stored
            }
            val keys = IntArray(unmasked!!.size)
            val storedAgain = subkeys
            val unmaskedAgain = if (storedAgain != null) {
                IntArray(storedAgain.size) { CardType.Companion.unmaskKey(storedAgain[it]) }
            } else {
                storedAgain
            }
            System.arraycopy(unmaskedAgain, 0, keys, 0, keys.size)
            state.index = 0
            // Each pass reads two ints, that is four 16-bit chars, at state.index and writes four
            // chars at index × 2; BlockCursor.nextBlock moves state.index forward.
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                // Splitting each int into high and low 16 bits and rejoining them rebuilds
                // data[index] and data[index + 1] as the left and right halves.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                FeistelState.flipSubkeys(keys)
                // Each round XORs left with its round key, mixes the round-function output through
                // feistelRound, and swaps the halves.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = `MelveliaDevice$enableReader$3`.feistelRound(
                        state,
                        FeistelState.roundFunction(state.left),
                        state,
                        state,
                    )
                    state.left = state.right
                    state.right = mixed
                }
                // Undoes the last round's swap, then applies keys[16] and keys[17] after the
                // sixteen round keys.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                // flipSubkeys runs before and after each block's rounds, so every block sees keys
                // in the same arrangement.
                FeistelState.flipSubkeys(keys)
                decoded[state.index * 2] = block[0]
                decoded[state.index * 2 + 1] = block[1]
                decoded[state.index * 2 + 2] = block[2]
                decoded[state.index * 2 + 3] = block[3]
                BlockCursor.nextBlock(state, state)
            }
            // Only the first length chars are kept, dropping any padding in the last block.
            result[0] = String(decoded, 0, length)
        }
    }
}
