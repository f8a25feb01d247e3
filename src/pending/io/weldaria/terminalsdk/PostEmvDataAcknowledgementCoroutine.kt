/*
 * A suspend extension on Terminal that picks the acknowledgement call from the listener's runtime
 * type and forwards the reader, card and transaction data to it. The reader envelope is read from
 * its Ref holder at call time. All calls go to the terminal parameter, not the receiver.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.LoggerEnabler

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * Sends the post-EMV-data acknowledgement fire-and-forget: the listener is replaced by no-op
 * callbacks and exceptions are only logged.
 */
internal suspend fun Terminal.postEmvDataAcknowledgement(
    listener: SendTransactionListener,
    terminal: Terminal,
    readerEnvelope: Ref.ObjectRef<ReaderEnvelope>,
    location: Location,
    paymentCard: String,
    schemeConfig: String,
    issuerEnvelope: io.weldaria.softpos.library.ReaderEnvelope,
    amount: Long,
    tipsAmount: Long?,
    originPOSId: Long?,
    utrn: Long?,
    previousLatency: String,
) {
    try {
        // Only a SendPurchaseWithTipListener takes the tip path; any other SendTransactionListener
        // gets the plain purchase acknowledgement, which sends no amount or tip.
        when (listener) {
            is SendPurchaseWithTipListener -> {
                // A null tipsAmount is sent as 0, e.g. amount = 1500 with tipsAmount = null sends
                // amount 1500 and tips 0.
                terminal.sendPurchaseWithTipAcknowledgement(
                    readerEnvelope = readerEnvelope.element,
                    location = location,
                    paymentCard = paymentCard,
                    schemeConfig = schemeConfig,
                    sendPurchaseWithTipListener = terminal.noopCallbacks(listener),
                    issuerEnvelope = issuerEnvelope,
                    amount = amount,
                    tipsAmount = tipsAmount ?: 0L,
                    originPOSId = originPOSId,
                    utrn = utrn,
                    previousLatency = previousLatency,
                )
            }
            else -> {
                terminal.sendPurchaseAcknowledgement(
                    readerEnvelope = readerEnvelope.element,
                    location = location,
                    paymentCard = paymentCard,
                    schemeConfig = schemeConfig,
                    originPOSId = originPOSId,
                    utrn = utrn,
                    sendPurchaseListener = terminal.noopCallbacks(listener),
                    issuerEnvelope = issuerEnvelope,
                    previousLatency = previousLatency,
                )
            }
        }
    } catch (exception: Exception) {
        // Exceptions from either branch stop here and are not rethrown, so the caller never sees
        // them; with logging off nothing is recorded.
        if (LoggerEnabler.enableLogs) {
            Timber.tag("Terminal").w(exception, "Post-emvData acknowledgement failed (fire-and-forget)")
        }
    }
}
