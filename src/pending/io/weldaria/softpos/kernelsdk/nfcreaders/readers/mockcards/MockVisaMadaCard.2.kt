/*
 * Gives a mock card whose constructor fills two text fields, cardLabel and cardType, by passing a
 * slice of the shared companion char table and a key char to decodeCharsToString and then
 * interning each result. The decoders return their string through the first slot of a one-element
 * Array<Any?> instead of a return value. Both fields depend on companion state (charTable,
 * baseTime) being in place before the first instance is built.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import sdk.reader.message.InternalReaderonMessage1

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration

import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.`AmpReader$enableReader$1`
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.`WiseasyV1Reader$1`

class MockVisaMadaCard : IMockCard {
    companion object {
        /**
         * Being lateinit, reading this before it is assigned throws
         * UninitializedPropertyAccessException, so every construction needs it set first.
         */
        private lateinit var charTable: CharArray
        private var baseTime: Long = 0
        private var program: ByteArray? = null

        // Builds a string from a running sum over the byte program, starting at the given index.
        private fun decodeBytesToString(
            offset: Int,
            length: Int,
            csum: Short,
            objectOut: Array<Any?>,
        ) {
            // With csum 0 the first emitted byte is 44, and each later byte adds the next program
            // byte to the running sum.
            var address = csum + 44
            var index = length + 4
            val last = offset + 1
            val prog = program
            // The output length comes from offset (offset + 1 bytes), while length only sets the
            // start index, length + 4.
            val data = ByteArray(last)
            if (prog == null) {
                address += last
                index++
            }
            var i = 0

            while (true) {
                // toByte keeps only the low 8 bits of the running sum, so overflow wraps silently.
                data[i] = address.toByte()
                i++
                if (i == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // last.
                    objectOut[0] = String(data, Charsets.ISO_8859_1)
                    return
                }
                address += prog!![index].toInt()
                index += 1
            }
        }

        // Decodes a slice of the char table into a string using the base time and key char.
        private fun decodeCharsToString(
            offset: Int,
            length: Int,
            param: Char,
            objectOut: Array<Any?>,
        ) {
            val mpiis = InternalReaderonMessage1()
            // The first pass computes one Long per table char, and the second narrows each to a
            // Char by its low 16 bits.
            val values = LongArray(length)
            mpiis.counter = 0
            // With activeFlag at 1 this stores 86.
            lastIndex = (activeFlag + 85) % 128
            while (mpiis.counter < length) {
                val idx = mpiis.counter
                values[idx] = VasState.decodeValue(
                    `AmpReader$enableReader$1`.charToLong(charTable[offset + idx]),
                    idx,
                    baseTime,
                    param,
                )
                // The loop ends only if this call advances counter.
                `WiseasyV1Reader$1`.incrementCounter(mpiis, mpiis)
            }

            val chars = CharArray(length)
            mpiis.counter = 0
            while (mpiis.counter < length) {
                chars[mpiis.counter] = values[mpiis.counter].toInt().toChar()
                `WiseasyV1Reader$1`.incrementCounter(mpiis, mpiis)
                lastIndex = (activeFlag + 87) % 128
            }

            objectOut[0] = String(chars)
        }
        private var lastIndex = 0
        private var activeFlag = 1
    }

    private val cardLabel: String
    private val cardType: String

    init {
        val obj = arrayOfNulls<Any>(1)
        decodeCharsToString(
            TextUtils.getCapsMode("", 0, 0),
            9 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (android.os.Process.getGidForName("") + 1).toChar(),
            obj,
        )
        // intern hands back the pooled instance for equal strings.
        cardLabel = (obj[0] as String).intern()
        val obj1 = arrayOfNulls<Any>(1)
        decodeCharsToString(
            TextUtils.indexOf("", "", 0) + 9,
            AndroidCharacter.getMirror('0').code - 44,
            (SystemClock.elapsedRealtimeNanos()
                .compareTo(
                    0L,
                ) + 6930).toChar(),
            obj1,
        )
        cardType = (obj1[0] as String).intern()
    }
}
