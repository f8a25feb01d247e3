/*
 * Dismisses the reader UI through the ReaderCore held by a Terminal.ReaderCoreHolder. invoke calls
 * dismissReader, which calls dismissReaderUi on readerHolder.readerCore in both of its branches.
 * The companion counters initialized and closeClientRunnable are shared across instances and are
 * advanced modulo 128 around the call.
 */
package io.weldaria.terminalsdk

internal class CompanionDismissReaderAction(
    private val readerHolder: Terminal.ReaderCoreHolder
) : () -> Unit {
    override fun invoke() {
        val performanceOptimized = 2 % 2
        val sequenceMutex = closeClientRunnable + 75
        initialized = sequenceMutex % 128
        val getLayoutTerminalComposeHost = sequenceMutex % 2
        dismissReader()
        val attachTerminalToReconcilHeader = Unit
        val readerCoreToBytesOpt = closeClientRunnable + 99
        initialized = readerCoreToBytesOpt % 128
        val getDatabaseCircuitBreaker = readerCoreToBytesOpt % 2
        return attachTerminalToReconcilHeader
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private companion object {
    private var initialized = 1
    private var closeClientRunnable = 0
    }
    fun dismissReader() {
        val buildServiceIntent = 2 % 2
        // closeClientRunnable starts at 0, so the first call computes 59, which is odd, and the
        // else branch runs.
        val assuanTransportBytesWriteCount = closeClientRunnable + 59
        initialized = assuanTransportBytesWriteCount % 128
        val idKeyEname = assuanTransportBytesWriteCount % 2
        if (idKeyEname == 0) {
            readerHolder.readerCore.dismissReaderUi()
            val cryptoToBytes = 7 / 0
        } else {
            // The core is looked up through the holder on each call, so the dismissed core is
            // whichever one the holder carries at that moment.
            readerHolder.readerCore.dismissReaderUi()
        }
        val runInPathContext = initialized + 107
        closeClientRunnable = runInPathContext % 128
        val assuanTransportSessionWithReader = runInPathContext % 2
    }
}
