/*
 * Loads a properties asset once per process and exposes one boolean flag from it to each instance.
 * Constructing KernelBuildConfig calls loadProperties, which builds an asset name and a class and
 * method name with decodeBytes, opens the asset by reflection, wraps the stream with decryptStream
 * and loads the result into the companion's properties. The constructor then builds a property key
 * with decodeString and reads isDebugEnabled from it. The loaded flag and properties live in the
 * companion, so later instances reuse the first load.
 */
package io.weldaria.softpos.kernelsdk.utils

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration
import e.b.a.EmvKtWhenMappings
import e.b.a.EmvKtresolveUserActionResponse1
import e.b.a.InternalReader
import io.weldaria.softpos.kernelsdk.KernelConfigResult
import io.weldaria.softpos.kernelsdk.KernelState
import io.weldaria.softpos.kernelsdk.nfc.ReaderException
import java.io.InputStream
import java.util.Properties

class KernelBuildConfig(context: Context) {
    companion object {
        // Character step of the string decoders that call it; the decoder is not in the tree.
        @JvmStatic
        fun transformChar(value: Char, key: Int): Char = throw UnsupportedOperationException("hidden decoder not in the tree")

        @JvmStatic
        fun mixChar(value: Char, key: Int): Char = throw UnsupportedOperationException("hidden decoder not in the tree")

        /**
         * Set only by loadProperties, and reading it before that throws because it is lateinit.
         */
        private lateinit var properties: Properties
        /**
         * Set only after properties is assigned, so a load that fails leaves it false and the next
         * call tries again.
         */
        private var loaded = false

        // Keys mixed into every character produced by decodeString
        private var keyLong: Long = 0
        private var keyInt = 0
        private var keyChar: Char = '\u0000'

        /**
         * Byte table indexed by decodeBytes and loadProperties.
         */
        private var data: ByteArray? = null
        private var seed: Int = 0
        private var streamKey: Long = 0

        /**
         * Runs when the companion is first used, so the keys and data are set before any decoder
         * reads them.
         */
        init {
            initKeys()
            initData()
            streamKey = 2334576614462255532L
        }

        private fun initKeys() {
            keyLong = 7544799953797883127L
            keyInt = 2072093943
            keyChar = '\ua577'
        }

        private fun initData() {
            data = ByteArray(0)
            seed = 152
        }

        /**
         * Reads the encrypted properties asset once and keeps it for all instances.
         */
        fun loadProperties(context: Context) {
            if (!loaded) {
                val newProperties = Properties()
                val assets = context.assets
                val bytes = data!!
                val nameResult = arrayOfNulls<Any>(1)
                // Each decodeBytes call writes its String into slot 0 of the one-element array
                // passed as result.
                decodeBytes(bytes[19], bytes[4].toShort(), (-bytes[34]).toByte().toInt(), nameResult)
                val fileName = nameResult[0] as String
                // The asset is opened reflectively with a decoded class and method name
                val stream = try {
                    val classKey = bytes[12]
                    val classNameResult = arrayOfNulls<Any>(1)
                    decodeBytes(classKey, classKey.toShort(), (classKey.toInt() or 0x1f).toByte().toInt(), classNameResult)
                    val assetClass = Class.forName(classNameResult[0] as String)
                    val methodKey = bytes[13]
                    val methodNameResult = arrayOfNulls<Any>(1)
                    decodeBytes(methodKey, methodKey.toShort(), bytes[12].toInt(), methodNameResult)
                    assetClass.getMethod(methodNameResult[0] as String, String::class.java)
                        .invoke(assets, fileName) as InputStream
                } catch (e: Throwable) {
                    // Method.invoke wraps a failure in InvocationTargetException, so the cause is
                    // rethrown to surface the asset error itself, while lookup errors that have no
                    // cause are rethrown unchanged.
                    throw e.cause ?: e
                }
                val decrypted = decryptStream(
                    stream,
                    Color.blue(0) + 1,
                    null,
                    (KeyEvent.getMaxKeyCode() shr 16) - 757596555,
                    8 - (ViewConfiguration.getPressedStateDuration() shr 16)
                )
                // use closes the stream even if Properties.load throws, and the assignments below
                // run only after a successful load.
                decrypted.use { newProperties.load(it) }
                properties = newProperties
                loaded = true
            }
        }

        /**
         * Splits streamKey into its high and low 32-bit halves, XORs each with seed, and gives
         * them with the other arguments to InternalReader; the flag passed is true when variant is
         * 6 or less.
         */
        private fun decryptStream(stream: InputStream, mode: Int, extraKey: ByteArray?, seed: Int, variant: Int): InputStream {
            val keys = IntArray(2)
            val key = streamKey
            keys[0] = (key ushr 32).toInt() xor seed
            keys[1] = seed xor key.toInt()
            return EmvKtresolveUserActionResponse1(InternalReader(stream, keys, extraKey, variant, variant <= 6, mode))
        }

        /**
         * Builds a string of 32 - 4 * lengthSeed bytes. The first byte is valueSeed * 2 + 97, and
         * each later byte is the previous value minus data[index] minus 1, with index starting at
         * 58 - indexSeed; for example, lengthSeed 7 gives 4 bytes, and valueSeed 0 starts at 97.
         */
        private fun decodeBytes(lengthSeed: Byte, valueSeed: Short, indexSeed: Int, result: Array<Any?>) {
            val length = 32 - lengthSeed * 4
            val bytes = data
            var value = valueSeed * 2 + 97
            var index = 57 - indexSeed
            val output = ByteArray(length)
            var count = 0
            if (bytes == null) {
                // With lengthSeed 7 and valueSeed 0, value becomes 4 - 97 - 1 = -94.
                value = length + -value - 1
            }
            while (true) {
                // toByte keeps only the low eight bits, so values outside the byte range wrap.
                output[count] = value.toByte()
                index++
                if (++count == length) {
                    // Each byte becomes the char with the same low eight bits
                    result[0] = String(CharArray(length) { (output[it].toInt() and 0xff).toChar() })
                    return
                }
                value = value + -bytes!![index] - 1
            }
        }

        /**
         * Works on copies of keyBlock and keySeed, first changed by blockKey and offset. For each
         * position the state gives two key indexes, the copies are mixed again, and the output
         * char is the mixed block char XORed with the encoded char and three values derived from
         * keyLong, keyInt and keyChar.
         */
        private fun decodeString(blockKey: Char, keySeed: String, keyBlock: String, offset: Int, encoded: String, result: Array<Any?>) {
            val input = encoded.toCharArray()
            val block = keyBlock.toCharArray()
            val seedChars = keySeed.toCharArray()
            val state = EmvKtWhenMappings()
            val blockCopy = CharArray(block.size)
            val seedCopy = CharArray(seedChars.size)
            System.arraycopy(block, 0, blockCopy, 0, block.size)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
            // Requires keyBlock to be non-empty and keySeed to have at least three chars.
            blockCopy[0] = (blockCopy[0].code xor blockKey.code).toChar()
            seedCopy[2] = (seedCopy[2].code + offset.toChar().code).toChar()
            val output = CharArray(input.size)
            state.mappingInt = 0
            // mappingInt is both the loop counter and the output position, so an empty encoded
            // string gives an empty result.
            while (state.mappingInt < input.size) {
                val next = KernelError.nextKeyIndex(state)
                val current = KernelState.keyIndex(state)
                KernelConfigResult.mixKey(state, blockCopy[state.mappingInt % 4].code * 32718, seedCopy[next])
                seedCopy[current] = ReaderException.mixChar(blockCopy[current].code * 32718, seedCopy[next])
                blockCopy[current] = state.mappingChar
                val position = state.mappingInt
                val encodedChar = input[state.mappingInt]
                val longPart = keyLong xor 0x68b483957b81a4f7L
                val intPart = (keyInt.toLong() xor 0x68b483957b81a4f7L).toInt().toLong()
                val charPart = (keyChar.code.toLong() xor 0x68b483957b81a4f7L).toInt().toChar().code.toLong()
                // The combined value is cut to Int and then to Char, so only its low 16 bits reach
                // the output.
                output[position] = ((blockCopy[current].code xor encodedChar.code).toLong() xor longPart xor intPart xor charPart).toInt().toChar()
                state.mappingInt++
            }
            result[0] = String(output)
        }
    }

    /**
     * True only when the property exists and its text equals "true" ignoring case, as
     * String.toBoolean does.
     */
    val isDebugEnabled: Boolean

    init {
        // Must run before properties is read, because the first instance fills it here.
        loadProperties(context)
        val result = arrayOfNulls<Any>(1)
        decodeString(
            (((Process.getThreadPriority(0) + 20) shr 6) + 17067).toChar(),
            "\u0000\u0000\u0000\u0000",
            "",
            -278623832 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            "",
            result
        )
        // getProperty returns null when the key is absent, which leaves isDebugEnabled false.
        val property = properties.getProperty((result[0] as String).intern())
        isDebugEnabled = property != null && property.toBoolean()
    }
}
