package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import com.newland.sdk.me.ConnUtils
import com.newland.sdk.me.DeviceManager
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.utils.DeviceInfo
import io.weldaria.softpos.kernelsdk.utils.decodeUnflagged
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import reader.outcome.state.InternalReaderonApprovedOutcome1

class NewlandReader(context: Context) : NfcReader {

    private var deviceManager: DeviceManager
    private var cardListener: CardListener? = null

    lateinit var deviceName: String
    private val job: CompletableJob
    private val scope: CoroutineScope

    init {
        deviceName = decode(intArrayOf(), false, "").intern()
        deviceManager = ConnUtils.getDeviceManager()
        job = Job()
        scope = CoroutineScope(Dispatchers.IO + job)
        deviceManager.init(context)
        deviceManager.connect()
    }


    companion object {
        // Opaque branch counters that steer the decoding paths
        private var branchState = 0
        private var branchSeed = 1
        private var encodedTable: ByteArray? = null
        private var initCounter: Int
        private var outerBranchState: Int
        private var outerBranchSeed: Int
        private var charData: CharArray?

        init {
            initCounter = 0
            initBuffer()
            outerBranchState = 0
            outerBranchSeed = 1
            charData = charArrayOf()
        }

        // Decodes a string from the shared char table
        private fun decode(buffer: IntArray, shouldReverse: Boolean, key: String?): String {
            val keyBytes = key?.toByteArray(Charsets.ISO_8859_1)
            val outcome = InternalReaderonApprovedOutcome1()

            val offset = buffer[0]
            val length = buffer[1]
            val delta = buffer[2]
            val shift = buffer[3]

            var bufferChars = charData
            if (bufferChars != null) {
                val flow = branchSeed + 123
                branchState = flow % 128
                val decodedBuffer = CharArray(bufferChars.size)
                for (i in bufferChars.indices) {
                    decodedBuffer[i] = DeviceInfo.Companion.decodeTableChar(bufferChars[i])
                }
                bufferChars = decodedBuffer
            }

            // Extract buffer subset based on offset and length
            var result = CharArray(length)
            System.arraycopy(bufferChars, offset, result, 0, length)

            // Apply decoding if keyBytes is provided
            if (keyBytes != null) {
                val decodedResult = CharArray(length)
                outcome.index = 0
                var previous = '\u0000'
                while (outcome.index < length) {
                    // Key byte 1 selects the flagged transform, any other value the unflagged one
                    if (keyBytes[outcome.index].toInt() == 1) {
                        decodedResult[outcome.index] = `AmpReader$enableReader$1`.decodeFlagged(result[outcome.index], previous)
                        val flow = branchState + 7
                        branchSeed = flow % 128
                    } else {
                        decodedResult[outcome.index] = decodeUnflagged(result[outcome.index], previous)
                    }
                    previous = decodedResult[outcome.index]
                    `AmpReader$enableReader$1`.advanceIndex(outcome, outcome)
                }
                result = decodedResult
            }

            // Handle shifting if required
            if (shift > 0) {
                val flow = branchSeed + 33
                branchState = flow % 128
                val temp = CharArray(length)
                if (flow % 2 != 0) {
                    System.arraycopy(result, 1, temp, 0, length)
                    System.arraycopy(temp, 0, result, length + shift, shift)
                    System.arraycopy(temp, shift, result, 1, length shl shift)
                } else {
                    System.arraycopy(result, 0, temp, 0, length)
                    System.arraycopy(temp, 0, result, length - shift, shift)
                    System.arraycopy(temp, shift, result, 0, length - shift)
                }
            }

            // Handle reversal of the string if shouldReverse is true
            if (shouldReverse) {
                val flow = branchSeed + 19
                branchState = flow % 128
                val reversed = CharArray(length)
                outcome.index = 0
                while (outcome.index < length) {
                    reversed[outcome.index] = result[length - outcome.index - 1]
                    outcome.index++
                }
                result = reversed
            }

            // Subtract buffer[2] from every char if delta > 0
            if (delta > 0) {
                outcome.index = 0
                while (outcome.index < length) {
                    result[outcome.index] = (result[outcome.index].code - buffer[2]).toChar()
                    outcome.index++
                }
            }

            return String(result)
        }

        // Builds a string from the shared byte table, each byte derived from the previous one
        private fun readString(tableOffset: Short, seed: Int, lastIndex: Short): String {
            var value = seed + 44
            var position = tableOffset + 4
            val size = lastIndex + 1
            val table = encodedTable
            val bytes = ByteArray(size)
            var index = 0
            if (table == null) {
                value = size + -value - 1
            }
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    return java.lang.String(bytes, 0).toString()
                }
                value = value + -table!![position] - 1
                index = next
            }
        }
    }
}
