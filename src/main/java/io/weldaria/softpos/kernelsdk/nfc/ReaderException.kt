package io.weldaria.softpos.kernelsdk.nfc

class ReaderException(message: String) : Throwable(message) {

     companion object {
         init {
             System.loadLibrary("")
         }

        @JvmStatic
        external fun s(length: Int, index: Int): Char

        // The key-stream step of the string decoders, under the names its callers use: all are [s].
        @JvmStatic
        fun mix(value: Int, key: Char): Char = s(value, key.code)

        @JvmStatic
        fun mixChar(value: Int, key: Char): Char = s(value, key.code)

        @JvmStatic
        fun mixStep(value: Int, key: Char): Char = s(value, key.code)

        @JvmStatic
        fun cipherStep(value: Int, key: Char): Char = s(value, key.code)

        @JvmStatic
        fun combine(value: Int, key: Char): Char = s(value, key.code)
    }
}
