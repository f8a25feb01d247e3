package io.weldaria.softpos.trustsdk.obf.crypto

/**
 * A cached MAC key.
 * @property ksn The key serial number
 * @property keyBytes The key bytes
 * @property createdAtMs The creation time of the key, in milliseconds
 */
internal class CreateKeyCallBack(
    val ksn: String,
    val keyBytes: ByteArray,
    val createdAtMs: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateKeyCallBack) return false

        if (ksn != other.ksn) return false
        // Key bytes are compared by reference
        if (keyBytes !== other.keyBytes) return false

        return createdAtMs == other.createdAtMs
    }

    override fun hashCode(): Int {
        var result = ksn.hashCode()
        result = 31 * result + keyBytes.contentHashCode()
        result = 31 * result + createdAtMs.hashCode()
        return result
    }

    override fun toString(): String {
        return "CachedMacKey(ksn=" + ksn + ", keyBytes=" + keyBytes.contentToString() +
            ", createdAtMs=" + createdAtMs + ")"
    }
}
