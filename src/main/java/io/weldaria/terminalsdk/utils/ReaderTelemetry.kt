/*
 * Forwards transaction tags, tag clears and stuck-state snapshot reasons to optional callbacks;
 * each call does nothing while its sink is null, and runCatching discards anything the sink
 * throws.
 */
package io.weldaria.terminalsdk.utils

/**
 * Optional telemetry sinks installed by the host; failures thrown by a sink are swallowed.
 */
internal object ReaderTelemetry {

    /**
     * Volatile, so a sink set on one thread is seen by calls from another.
     */
    @JvmStatic
    @Volatile
    var setTagSink: ((String, String?) -> Unit)? = null

    @JvmStatic
    @Volatile
    var clearTagsSink: ((Array<out String>) -> Unit)? = null

    @JvmStatic
    @Volatile
    var stuckSnapshotSink: ((String) -> Unit)? = null

    @JvmStatic
    fun setTransactionTag(key: String, value: String?) {
        setTagSink?.runCatching { invoke(key, value) }
    }

    @JvmStatic
    fun clearTransactionTags(vararg keys: String) {
        // The vararg keys reach the sink as one array.
        clearTagsSink?.runCatching { invoke(keys) }
    }

    @JvmStatic
    fun captureStuckSnapshot(reason: String) {
        stuckSnapshotSink?.runCatching { invoke(reason) }
    }
}
