/*
 * Defines a Telpo-backed NfcReader whose companion holds a shared byte table. initCipherTable
 * fills that table, and decodeString later reads it to rebuild a string into a caller-supplied
 * array slot, so initCipherTable has to run first.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader

// Reads NFC cards through the Telpo device SDK.
class TelpoReader() : NfcReader {

    private val nfc: Nfc

    companion object {

        /**
         * Shared by every instance and stays null until initCipherTable assigns it.
         */
        private var STRING_TABLE: ByteArray? = null

        private var keyOffset: Int = 0

        // Builds a string by walking the byte table as running deltas from a seed character.
        private fun decodeString(lengthOffset: Int, tableOffset: Short, seed: Int, out: Array<Any?>) {
            var tableIndex = 1776 - tableOffset
            val table = STRING_TABLE
            var current = 118 - seed
            // Output length is 337 - lengthOffset, so a lengthOffset of 330 gives 7 characters at
            // indices 0..6.
            val chars = ByteArray(337 - lengthOffset)
            val lastIndex = 336 - lengthOffset
            var index: Int
            if (table == null) {
                current = lastIndex + tableIndex - 1
                index = 0
            } else {
                index = 0
            }
            while (true) {
                chars[index] = current.toByte()
                // The loop stops after writing the last index and stores the bytes as ISO-8859-1
                // text, one character per byte.
                if (index == lastIndex) {
                    out[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                // The index advances before each read, so the first delta comes from position 1777
                // - tableOffset.
                tableIndex++
                index++
                current = current + table!![tableIndex] - 1
            }
        }

        @JvmStatic
        internal fun initCipherTable(): Unit {
            val table = ByteArray(1904)
            val source: String = ""
            val sourceBytes = source.toByteArray(Charsets.ISO_8859_1)
            run {
                System.arraycopy(sourceBytes, 0, table, 0, 1904)
            }
            // The table is published only after the copy completes.
            STRING_TABLE = table
            keyOffset = 39
        }
    }
}
