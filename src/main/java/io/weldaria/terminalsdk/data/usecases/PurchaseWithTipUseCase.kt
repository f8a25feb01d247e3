/*
 * Checks the tip (otherAmount) before handing a purchase to a SendTransactionUseCase built from
 * the same server switcher and result listener. A negative tip stops the call: the listener and
 * the reader UI are told on the main thread, and false is returned. Otherwise the delegate's
 * Boolean result is returned unchanged. The delegate is built on the first call that passes the
 * check and is reused by later calls on this instance.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi
import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber
import java.util.UUID

/**
 * Use case for processing a purchase transaction with tip.
 * This is a wrapper around SendTransactionUseCase that rejects a negative tip amount.
 */
internal class PurchaseWithTipUseCase(
    private val serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    private val txListener: TransactionResultListener
) {
    /**
     * Built at most once per instance by the synchronized default of lazy, so calls that reject a
     * negative tip never create it.
     */
    private val sendTransactionUseCase by lazy {
        SendTransactionUseCase(
            serverSwitcher,
            txListener
        )
    }

    /**
     * The default transactionId is evaluated on each call, so every call that omits it gets a
     * fresh random UUID.
     */
    suspend operator fun invoke(
        readerEnvelope: ReaderEnvelope,
        location: Location,
        uuid: String,
        customerReferenceNumber: String,
        sendPurchaseWithTipListener: SendPurchaseWithTipListener,
        amount: Long,
        otherAmount: Long,
        surchargeAmount: Long? = null,
        taxPercentage: Long? = null,
        afterPin: Boolean,
        isPinRequired: Boolean? = null,
        pinRetryCount: Int? = 0,
        transactionId: String? = UUID.randomUUID().toString(),
        originalContactTransactionUuid: String? = null,
        onIntermediatePurchaseResponse: ((PurchaseResponse) -> SendTransactionUseCase.IntermediatePurchaseResponseAction)? = null,
        withTokenization: Boolean = false
    ): Boolean {

        // Only strictly negative tips are rejected, so 0 passes and -1 is refused.
        if (otherAmount < 0) {
            // The rejection is reported three ways: the listener's failure callback, a local
            // WeldariaException, and an Error state for the reader UI. All three run on the main
            // thread.
            runOnMainThread {
                sendPurchaseWithTipListener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure("Tip amount cannot be negative"))
                sendPurchaseWithTipListener.onWeldariaException(WeldariaException.local("Tip amount cannot be negative"))
                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception("Tip amount cannot be negative")))
            }

            // False tells the caller that nothing was sent to the server.
            return false
        }
        
        // Log the purchase and tip amounts
        Timber.tag("PurchaseWithTipUseCase").d("Processing purchase with amount=$amount and tip=$otherAmount")
        
        // These arguments are positional, so their order must match the delegate's parameter list,
        // with the tip listener filling its listener slot.
        return sendTransactionUseCase(
            readerEnvelope,
            location,
            uuid,
            customerReferenceNumber,
            surchargeAmount,
            taxPercentage, 
            sendPurchaseWithTipListener,
            afterPin,
            isPinRequired,
            pinRetryCount,
            transactionId,
            originalContactTransactionUuid,
            onIntermediatePurchaseResponse,
            withTokenization = withTokenization
        )
    }
}
