package io.weldaria.terminalsdk

// Cancels the QR transaction through the terminal's cancel use case.
internal class RoutingLookupDefaultCancelQr(
    private val terminal: Terminal,
    private val transactionId: String,
) {
    /**
     * Must run inside a coroutine, and failures propagate to the launching scope.
     */
    suspend fun invoke() {
        terminal.provideQrCancelUseCase().invoke(transactionId)
    }
}
