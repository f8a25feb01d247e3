package io.weldaria.softpos.kernelsdk.nfc

class ReaderException(message: String) : Throwable(message) {

     companion object {
         init {
             System.loadLibrary("")
         }

        @JvmStatic
        external fun s(length: Int, index: Int): Char
    }
}
