package io.weldaria.softpos.library

abstract class PinJobState {

    abstract class Pin : PinJobState() {

        class Result : Pin() {

            companion object {
                private var table: ByteArray? = null
                private var tableSeed = 0
                private var state = 0

                // Decodes lastIndex + 1 bytes, starting at tableOffset + 4 in the byte table, into out[0].
                private fun decodeString(lastIndex: Short, tableOffset: Short, seed: Byte, out: Array<Any?>) {
                    val value = 118 - seed
                    val predictedLength = lastIndex + 1
                    var currentValue = tableOffset + 4
                    val currentTable = table
                    val byteArray = ByteArray(predictedLength)

                    run decode@{
                        var step: Int
                        var arrayIndex: Int
                        var currentByte: Int
                        if (currentTable == null) {
                            step = value
                            arrayIndex = 0
                            currentByte = currentValue
                        } else {
                            arrayIndex = 1
                            byteArray[0] = value.toByte()
                            if (arrayIndex == predictedLength)
                                return@decode
                            step = currentTable[currentValue].toInt()
                            currentByte = currentValue
                            currentValue = value
                        }

                        while (true) {
                            currentByte++
                            currentValue = currentValue + step - 5
                            byteArray[arrayIndex] = currentValue.toByte()
                            arrayIndex++

                            if (arrayIndex == predictedLength)
                                break

                            step = currentTable!![currentByte].toInt()
                        }
                    }

                    val decodedString =
                        String(byteArray, Charsets.ISO_8859_1)
                    out[0] = decodedString
                }

                internal fun loadTable() {
                    try {
                        val tableSize = 1342
                        val bytes = ByteArray(tableSize)
                        val byteArray = "".toByteArray(Charsets.ISO_8859_1)
                        var i = 0

                        System.arraycopy(
                            byteArray,
                            i,
                            bytes,
                            i,
                            tableSize
                        )
                        table = bytes
                        tableSeed = 29
                    } catch (undeclared: Throwable) {
                        throw rethrow(undeclared)
                    }
                }
            }
        }

    }
}
