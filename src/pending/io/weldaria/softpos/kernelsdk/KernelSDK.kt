package io.weldaria.softpos.kernelsdk

class KernelSDK private constructor(
    private val delegate: KernelSDKDelegate
) {
    companion object {
        private var branchFlag: Int = 0
        private var cachedCounter: Int = 0
        private var cachedFlag: Int = 1
        private var encodedTable: ByteArray? = null

        init {
            loadEncodedTable()
        }

        // Decodes offset + 1 bytes from the encoded table, starting after start + 4, into out[0].
        @JvmStatic
        private fun decodeByte(offset: Int, start: Short, seed: Short, out: Array<Any?>) {
            var tableIndex = start + 4
            val data = encodedTable
            var decodedByte = seed + 44
            val result = ByteArray(offset + 1)
            var byteIndex = 0
            if (data == null) {
                decodedByte = offset + -decodedByte - 1
            }
            while (true) {
                tableIndex++
                result[byteIndex] = decodedByte.toByte()
                val nextIndex = byteIndex + 1
                if (byteIndex == offset) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                decodedByte = decodedByte + -data!![tableIndex] - 1
                byteIndex = nextIndex
            }
        }

        @JvmStatic
        private fun loadEncodedTable() {
            val bytes = ByteArray(1039)
            System.arraycopy(""
                .toByteArray(charset("ISO-8859-1")), 0, bytes, 0, 1039)
            encodedTable = bytes
            branchFlag = 60
        }

    }

    fun isNfcEnabled(): Boolean {
        val ctx = KernelCrashReportingcreateSentry7lvlFromName1(this@KernelSDK)
        val table1 = encodedTable!!
        var params = arrayOfNulls<Any?>(1)
        decodeByte(135, 899.toShort(), table1[117].toShort(), params)
        val targetText = params[0] as String

        val lengthByte = table1[55].toShort()
        params = arrayOfNulls(1)
        decodeByte(lengthByte.toInt(), (lengthByte.toInt() or 0x75).toShort(), lengthByte, params)
        val argumentText = params[0] as String

        val typeStart: Short = 117
        val parts = try {
            val targetArgs = arrayOf<Any?>(argumentText)
            params = arrayOfNulls(1)
            decodeByte(table1[160].toInt(), typeStart, table1[179].toShort(), params)
            val targetClass = Class.forName(params[0] as String)
            val methodLength = table1[5].toShort()
            params = arrayOfNulls(1)
            decodeByte(methodLength.toInt(), (methodLength.toInt() or 0x80).toShort(), 71.toShort(), params)
            val methodName = params[0] as String
            val parameterTypes = arrayOfNulls<Class<*>>(1)
            params = arrayOfNulls(1)
            decodeByte(table1[160].toInt(), typeStart, table1[179].toShort(), params)
            parameterTypes[0] = Class.forName(params[0] as String)
            targetClass.getMethod(methodName, *parameterTypes).invoke(targetText, *targetArgs) as Array<Any?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val tValues = IntArray(parts.size)

        for (i in parts.indices) {
            val part = parts[i]
            tValues[i] = try {
                val convertArgs = arrayOf<Any?>(part)
                val table2 = encodedTable!!
                params = arrayOfNulls(1)
                decodeByte(table2[213].toInt(), 136.toShort(), table2[179].toShort(), params)
                val converterClass = Class.forName(params[0] as String)
                params = arrayOfNulls(1)
                decodeByte(table2[13].toInt(), 152.toShort(), (table2[0] - 1).toByte().toShort(), params)
                val converterName = params[0] as String
                val converterTypes = arrayOfNulls<Class<*>>(1)
                params = arrayOfNulls(1)
                decodeByte(table2[160].toInt(), typeStart, table2[179].toShort(), params)
                converterTypes[0] = Class.forName(params[0] as String)
                val converted = converterClass.getMethod(converterName, *converterTypes).invoke(null, *convertArgs)
                params = arrayOfNulls(1)
                decodeByte(table2[213].toInt(), 136.toShort(), table2[179].toShort(), params)
                val resultClass = Class.forName(params[0] as String)
                params = arrayOfNulls(1)
                decodeByte(table2[18].toInt(), 158.toShort(), table2[188].toShort(), params)
                resultClass.getMethod(params[0] as String).invoke(converted) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Runs the decoded instruction sequence through ctx until one of them returns or throws.
        var tIndex = 0

        while (true) {
            val nextIndex = tIndex + 1
            var fallbackIndex = 39
            try {
                when (ctx.execute(tValues[tIndex])) {
                    -19 -> {}

                    -18 -> {
                        ctx.execute(18)
                        val code = ctx.intResult
                        fallbackIndex = 31
                        if (code != 26 && code == 31) {
                            tIndex = 1
                            continue
                        }
                    }

                    -17 -> {
                        ctx.execute(16)
                        throw ctx.objectResult as Throwable
                    }

                    -16 -> {
                        tIndex = 40
                        continue
                    }

                    -15 -> {
                        tIndex = 42
                        continue
                    }

                    -14 -> {
                        ctx.execute(15)
                        if (ctx.intResult == 0) {
                            tIndex = 29
                            continue
                        }
                        tIndex = nextIndex
                        continue
                    }

                    -13 -> {
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(13)
                        cachedFlag = ctx.intResult
                        tIndex = nextIndex
                        continue
                    }

                    -12 -> {
                        ctx.stackOffset = cachedCounter
                        ctx.execute(10)
                        tIndex = nextIndex
                        continue
                    }

                    -11 -> {
                        tIndex = 8
                        continue
                    }

                    -10 -> {
                        tIndex = 19
                        continue
                    }

                    -9 -> {
                        ctx.execute(28)
                        if (ctx.intResult == 0) {
                            tIndex = 18
                            continue
                        }
                        tIndex = nextIndex
                        continue
                    }

                    -8 -> {
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(13)
                        cachedCounter = ctx.intResult
                        tIndex = nextIndex
                        continue
                    }

                    -7 -> {
                        ctx.stackOffset = cachedFlag
                        ctx.execute(10)
                        tIndex = nextIndex
                        continue
                    }

                    -6 -> {
                        ctx.execute(47)
                        return ctx.intResult != 0
                    }

                    -5 -> {
                        tIndex = 20
                        continue
                    }

                    -4 -> {
                        tIndex = 10
                        continue
                    }

                    -3 -> {
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        ctx.stackOffset = if ((ctx.objectResult as KernelSDKDelegate).isReaderReady()) 1 else 0
                        ctx.execute(10)
                        tIndex = nextIndex
                        continue
                    }

                    -2 -> {
                        ctx.stackOffset = 1
                        ctx.execute(3)
                        ctx.execute(4)
                        ctx.objectInput = (ctx.objectResult as KernelSDK).delegate
                        ctx.execute(1)
                        tIndex = nextIndex
                        continue
                    }

                    -1 -> {
                        tIndex = 5
                        continue
                    }

                    else -> {
                        tIndex = nextIndex
                        continue
                    }
                }
                tIndex = fallbackIndex
            } catch (e: Throwable) {
                if (nextIndex < 34 || nextIndex > 39) {
                    throw e
                }
                ctx.objectInput = e
                ctx.execute(21)
                tIndex = 30
            }
        }
    }

}
