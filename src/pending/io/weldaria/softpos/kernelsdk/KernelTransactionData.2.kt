package io.weldaria.softpos.kernelsdk

// This file shows part 2 of 11 of the KernelTransactionData class. This part holds the
// encoded-string buffer fields and the loadBuffer routine that fills the buffer.
// Used here, declared in other parts:
//   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
class KernelTransactionData {

    companion object {

        /**
         * Raw 4156-byte buffer, filled by [loadBuffer].
         */
        @JvmStatic private var encodedStrings: ByteArray? = null
        
        @JvmStatic private var initMarker = 0
        
        @JvmStatic private var pendingIndex = 0
        
        @JvmStatic
        internal fun loadBuffer() {
            try {
                val bs = ByteArray(4156)
                System.arraycopy(""
                        .toByteArray(charset("ISO-8859-1")), 0, bs, 0, 4156)
                encodedStrings = bs
                initMarker = 209
            } catch (undeclared: Throwable) {
                throw rethrow<RuntimeException>(undeclared)
            }
        }
        
    }

}
