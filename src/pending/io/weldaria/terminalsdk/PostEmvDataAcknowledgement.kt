/*
 * Sends an acknowledgement after EMV data is read. It takes a purchase-with-tip path when the
 * listener is a SendPurchaseWithTipListener and calls Terminal.dispatch otherwise. Both paths pass
 * terminal.noopCallbacks(listener) in place of the listener. Both take the card result from the
 * reader job state and read the envelope's current element at call time.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.LoggerEnabler

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * Post-emvData acknowledgement, run fire-and-forget: any failure is caught
 * and only logged (when logging is enabled).
 */
internal suspend fun postEmvDataAcknowledgement(
    terminal: Terminal,
    listener: SendTransactionListener,
    readerEnvelope: Ref.ObjectRef<ReaderEnvelope?>,
    location: Location,
    readCardMode: String,
    batchNumberId: String,
    readCardState: ReaderJobState,
    amount: Long,
    total: Long?,
    payments: Long?,
    balanceId: Long?,
    receiptsId: String,
    vas: Vas,
) {
    // Both branches cast readCardState to ReaderJobState.Reader.ReaderResult. Any other state
    // throws a cast exception, which the catch below absorbs like any other failure.
    try {
        // The tip subtype is checked first, and every other SendTransactionListener goes to the
        // else branch.
        when (listener) {
            is SendPurchaseWithTipListener -> {
                // A null total becomes a tipAmount of 0. For example, amount 1000 with total null
                // sends tip 0. Merchant reference data is null, and force-online and register-only
                // are both false.
                terminal.handlePurchaseWithTip(
                    readerEnvelope = readerEnvelope.element,
                    location = location,
                    readCardMode = readCardMode,
                    batchNumberId = batchNumberId,
                    sendTransactionListener = terminal.noopCallbacks(listener),
                    readCardState = (readCardState as ReaderJobState.Reader.ReaderResult).value,
                    amount = amount,
                    tipAmount = total ?: 0L,
                    payments = payments,
                    balanceId = balanceId,
                    merchantReferenceData = null,
                    isForceOnline = false,
                    receiptsId = receiptsId,
                    isRegisterOnly = false,
                )
            }
            else -> {
                // The arguments go in as a positional array, so their order and count must match
                // what dispatch expects. Reordering or inserting an element would shift every
                // later value.
                Terminal.dispatch(
                    arrayOf<Any?>(
                        terminal,
                        readerEnvelope.element,
                        location,
                        readCardMode,
                        batchNumberId,
                        payments,
                        balanceId,
                        terminal.noopCallbacks(listener),
                        (readCardState as ReaderJobState.Reader.ReaderResult).value,
                        null,
                        0,
                        false,
                        null,
                        receiptsId,
                        vas,
                        false,
                        20224,
                    ),
                    642448708,
                    -642448701,
                    0,
                )
            }
        }
    } catch (e: Exception) {
        // With enableLogs off, a failed acknowledgement leaves no trace, and the caller never sees
        // the exception either way.
        if (LoggerEnabler.enableLogs) {
            Timber.tag("Terminal")
                .w(e, "Post-emvData acknowledgement failed (fire-and-forget)")
        }
    }
}
