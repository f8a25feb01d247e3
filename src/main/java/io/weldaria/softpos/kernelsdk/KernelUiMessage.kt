/*
 * Holds one UI message in three language variants plus a hold time, and renders it as text.
 * toString builds the label text between fields at runtime by calling decode once per label. Each
 * call gets a length and a byte offset computed from platform calls, and the field values and a
 * closing parenthesis are appended after the labels. decode rebuilds characters pair by pair
 * through a character grid and a shared state object, then masks every output character.
 */
package io.weldaria.softpos.kernelsdk

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration

import e.b.a.InternalReaderLoopExit
import e.b.a.InternalReadercancelReading1

import io.weldaria.softpos.kernelsdk.utils.CellSignal

/**
 * As a data class, equals, hashCode and copy cover all four properties, and holdTime defaults to 0
 * when omitted.
 */
data class KernelUiMessage(
    val messageAr: String,
    val messageEn: String,
    val messageTr: String,
    val holdTime: Long = 0L
) {
    /**
     * Replaces the generated data-class toString so the labels come from decode rather than
     * literals; each decoded label is interned, so equal label text resolves to the pooled
     * instance.
     */
    override fun toString(): String {
        // PointF.length(0f, 0f) is the length of a zero vector, 0.0, so the sign expression below
        // takes its middle branch.
        val length = PointF.length(0.0f, 0.0f)
        return buildString {
            append(decode(25 - TextUtils.lastIndexOf("", '0', 0, 0), (88 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(), "").intern())
            append(messageAr)
            append(decode((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 12, (MotionEvent.axisFromString("") + 66).toByte(), "").intern())
            append(messageEn)
            append(decode(13 - android.os.Process.getElapsedCpuTime().compareTo(0L), (90 - Drawable.resolveOpacity(0, 0)).toByte(), "").intern())
            append(messageTr)
            append(decode((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 11, ((KeyEvent.getMaxKeyCode() shr 16) + 40).toByte(), "").intern())
            append(holdTime)
            append(')')
        }
    }

    companion object {
        /**
         * Source characters for the lookup grid; decode maps each through CellSignal.nextChar into
         * a fresh array on every call, so this array itself is not written.
         */
        private val token: CharArray = charArrayOf()
        /**
         * Mapped through CellSignal.nextChar to give tag_id, whose code serves as the grid width
         * in every row times width plus column index.
         */
        private val sweepCount: Char = '\ue371'

        // Decodes an obfuscated string: characters are handled in pairs through a substitution table,
        // then each character is masked with a fixed value.
        private fun decode(
            length: Int,
            shift: Byte,
            encoded: String
        ): String {
            val source = encoded.toCharArray()
            // Mutable state for the pair loop, holding the loop index, the current pair and the
            // grid coordinates; it is passed into the CellSignal and InternalReadercancelReading1
            // calls, and their results are read together with its fields.
            val cir_stack_charset = InternalReaderLoopExit()
            val sleep = CharArray(token.size) { CellSignal.nextChar(token[it]) }
            val tag_id = CellSignal.nextChar(sweepCount)
            val cir_stack_dst_new = CharArray(length)
            var cir_stack_tag = length
            // an odd trailing character is only shifted
            if (length % 2 != 0) {
                // The pair loop stops before this last slot, so reading loopIndex + 1 stays inside
                // the pairs.
                cir_stack_tag = length - 1
                cir_stack_dst_new[cir_stack_tag] = (source[cir_stack_tag].code - shift).toChar()
            }
            // One slot or none leaves no pair to process.
            if (cir_stack_tag > 1) {
                cir_stack_charset.loopIndex = 0
                while (cir_stack_charset.loopIndex < cir_stack_tag) {
                    cir_stack_charset.exitChar = source[cir_stack_charset.loopIndex]
                    cir_stack_charset.exitFlag = source[cir_stack_charset.loopIndex + 1]
                    // Identical characters in a pair bypass the grid and are only shifted, like
                    // the odd trailing character.
                    if (cir_stack_charset.exitChar == cir_stack_charset.exitFlag) {
                        cir_stack_dst_new[cir_stack_charset.loopIndex] = (cir_stack_charset.exitChar.code - shift).toChar()
                        cir_stack_dst_new[cir_stack_charset.loopIndex + 1] = (cir_stack_charset.exitFlag.code - shift).toChar()
                    } else if (CellSignal.loadClass(cir_stack_charset, cir_stack_charset, tag_id, cir_stack_charset, cir_stack_charset, tag_id, cir_stack_charset, cir_stack_charset, tag_id, cir_stack_charset, cir_stack_charset, tag_id, cir_stack_charset) == cir_stack_charset.exitEnd) {
                        val d = InternalReadercancelReading1.c(cir_stack_charset, cir_stack_charset, tag_id.code, tag_id.code, cir_stack_charset, cir_stack_charset, tag_id.code, tag_id.code, cir_stack_charset, tag_id.code, cir_stack_charset)
                        // The index is the row times the grid width plus the column, a flat offset
                        // into sleep.
                        val v = cir_stack_charset.loopLimit * tag_id.code + cir_stack_charset.exitEnd
                        cir_stack_dst_new[cir_stack_charset.loopIndex] = sleep[d]
                        cir_stack_dst_new[cir_stack_charset.loopIndex + 1] = sleep[v]
                    } else if (cir_stack_charset.loopCount == cir_stack_charset.loopLimit) {
                        // On the same row, both columns step back one with wraparound: with a
                        // width of 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                        cir_stack_charset.exitStart = (cir_stack_charset.exitStart + tag_id.code - 1) % tag_id.code
                        cir_stack_charset.exitEnd = (cir_stack_charset.exitEnd + tag_id.code - 1) % tag_id.code
                        val g = cir_stack_charset.loopCount * tag_id.code + cir_stack_charset.exitStart
                        val h = cir_stack_charset.loopLimit * tag_id.code + cir_stack_charset.exitEnd
                        cir_stack_dst_new[cir_stack_charset.loopIndex] = sleep[g]
                        cir_stack_dst_new[cir_stack_charset.loopIndex + 1] = sleep[h]
                    } else {
                        // Otherwise the columns are crossed, so each output keeps its own row but
                        // takes the other character's column.
                        val g = cir_stack_charset.loopCount * tag_id.code + cir_stack_charset.exitEnd
                        val h = cir_stack_charset.loopLimit * tag_id.code + cir_stack_charset.exitStart
                        cir_stack_dst_new[cir_stack_charset.loopIndex] = sleep[g]
                        cir_stack_dst_new[cir_stack_charset.loopIndex + 1] = sleep[h]
                    }
                    cir_stack_charset.loopIndex += 2
                }
            }
            // The mask runs over every slot, including the shifted ones, only after all pair and
            // trailing handling is done.
            for (i in 0..<length) {
                cir_stack_dst_new[i] = (cir_stack_dst_new[i].code xor 0x359a).toChar()
            }
            return cir_stack_dst_new.concatToString()
        }
    }
}
