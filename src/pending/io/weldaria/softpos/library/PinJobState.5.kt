/*
 * Keeps a 1503-byte table and an integer key in shared companion state of the nested Error state,
 * and loadTable fills both from an ISO-8859-1 string, setting the table first and the key second.
 */
package io.weldaria.softpos.library

public sealed class PinJobState {
    public abstract class Pin : io.weldaria.softpos.library.PinJobState() {
        public class Error : io.weldaria.softpos.library.PinJobState() {
            public companion object {
                private var tableBytes: ByteArray? = null
                private var tableKey: Int = 0
                private var cachedBytes: ByteArray? = null

                // Copies the byte table out of its ISO-8859-1 string literal.
                @JvmStatic
                internal fun loadTable() {
                    try {
                        val bs = ByteArray(1503)
                        System.arraycopy(
                            "".toByteArray(charset("ISO-8859-1")), 0, bs, 0, 1503
                        )
                        // The table is stored before the key, and only once the copy has finished.
                        tableBytes = bs
                        tableKey = 227
                    } catch (undeclared: Throwable) {
                        // Any throwable, checked or not, is passed to rethrow and its result is
                        // thrown.
                        throw rethrow(undeclared)
                    }
                }
            }
        }
    }
}
