package io.weldaria.softpos.kernelsdk

import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.toHexString
import io.weldaria.spin.msg.SpinEMVMessageID
import io.weldaria.spin.msg.SpinEMVOutcomeSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Passes the host's online response to the kernel, then either stores the kernel's next card
 * command or hands one queued kernel message to messageListener; any thrown error ends the
 * transaction through fail.
 */
internal suspend fun InternalReader.handleOnlineResponseBody(
    onlineResponse: ByteArray
) {
    try {
        KernelLogger.logInfo(
            "ContactEmulation handleOnlineResponse accepted=true onlineResponseHex=${onlineResponse.toHexString()} len=${onlineResponse.size}"
        )
        (acquireFlag() as AtomicBoolean).set(true)
        state = KernelState.Reading
        // Both the response call and the message pop run under one KernelNativeGuard lock on this
        // reader's kernel.
        KernelNativeGuard.withLock(kernelOf(this)) {
            val nextCommand = kernelOf(this).handleOnlineResponse(onlineResponse)
            // An empty array counts as no command, so the code falls through to popping a message.
            if (nextCommand != null && nextCommand.isNotEmpty()) {
                KernelLogger.logInfo(
                    "ContactContinuation kernelReturned nextCommandLen=${nextCommand.size} restartingCardExchange=true nextCommandHex=${nextCommand.toHexString()}"
                )
                // The command is stored and kernelBusy cleared under responseLock. The kernel is
                // resumed only if nfcBusy, cardBusy, timeoutPending and exchangeActive are all
                // false; otherwise the command waits in pendingResponse.
                synchronized(responseLock) {
                    pendingResponse.set(nextCommand)
                    kernelBusy.set(false)
                    if (!nfcBusy.get() && !cardBusy.get() &&
                        !timeoutPending.get() && !exchangeActive.get()
                    ) {
                        resumeKernel()
                    }
                }
                return@withLock
            }

            // Only one message is popped per online response. If the queue is empty, the elvis
            // branch calls fail.
            kernelOf(this).popMessageFromKernel()?.let { message ->
                KernelLogger.logInfo(
                    "ContactEmulation kernelReturned queuedMessageClass=${message::class.java.simpleName}"
                        )
                if (message is SpinEMVOutcomeSet) {
                    // Final outcomes (and outcomes without an id) leave the busy flag untouched
                    when (message.messageID) {
                        // For example, a DECLINED outcome leaves kernelBusy as it was, while an
                        // outcome with any other non-null id clears it.
                        null,
                        SpinEMVMessageID.SP_MSG_OUTCOME_APPROVED,
                        SpinEMVMessageID.SP_MSG_OUTCOME_ONLINE_APPROVED,
                        SpinEMVMessageID.SP_MSG_OUTCOME_DECLINED,
                        SpinEMVMessageID.SP_MSG_OUTCOME_ONLINE_REQUEST,
                        SpinEMVMessageID.SP_MSG_OUTCOME_END_APPLICATION,
                        SpinEMVMessageID.SP_MSG_OUTCOME_TRY_AGAIN,
                        SpinEMVMessageID.SP_MSG_OUTCOME_NOT_APPLICABLE -> Unit
                        else -> kernelBusy.set(false)
                    }
                } else {
                    kernelBusy.set(false)
                }
                messageListener.onMessage(message)
            } ?: fail("No kernel message was returned after online response")
        }
    } catch (error: Throwable) {
        KernelLogger.logError("InternalReader handleOnlineResponse failed", error)
        // Uses fixed text when the error has no message.
        fail(error.message ?: "Failed to continue contact transaction")
    }
}
