package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

import java.nio.ByteBuffer

class MockVisaMadaCard : IMockCard {
    private val primaryData: String
    private val secondaryData: String

    companion object {
        private var savedValue = 0
        private var pendingValue = 1
        private var cachedBytes: ByteArray? = null
        private var cardDataState = 0
        private var flowIndex = 0
        private var flowStep = 0
        private lateinit var charTable: CharArray
        private var baseTime = 0L

        init {
            try {
                cardDataState = 0
                initCardData()
                flowIndex = 0
                flowStep = 1
                // Unpacks the ISO-8859-1 bytes into the character table
                val c = CharArray(2049)
                ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(c, 0, 2049)
                charTable = c
                baseTime = 1627852901751202732L
            } catch (undeclared: Throwable) {
                throw rethrow<RuntimeException>(undeclared)
            }
        }
    }
}
