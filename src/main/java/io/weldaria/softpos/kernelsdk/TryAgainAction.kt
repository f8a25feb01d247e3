package io.weldaria.softpos.kernelsdk

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicInteger

/**
 * Marks the transaction as restarted and restarts polling when none of the reader's
 * guard flags is set and the retry counter still holds the expected value.
 */
internal class TryAgainAction(
    private val reader: InternalReader,
    private val expectedCount: Int
) {

    fun run() {
        InternalReader.setKernelState(reader, KernelState.Retry)
        InternalReader.getTransactionState(reader).restarted = true

        if (InternalReader.getCancelledFlag(reader).get() || InternalReader.getStoppedFlag(reader).get() || InternalReader.getFinishedFlag(reader).get()) {
            return
        }

        val threadId = Thread.currentThread().id.toInt()
        if ((InternalReader.invokeHook(
                Thread.currentThread().priority, 539293003, SystemClock.uptimeMillis().toInt(),
                arrayOf<Any?>(reader), Runtime.getRuntime().totalMemory().toInt(), -539292985, threadId
            ) as AtomicInteger).compareAndSet(expectedCount, 0)
        ) {
            InternalReader.restartPolling(reader)
        }
    }
}
