/*
 * Wraps each SDK listener interface in a forwarding object so that caller-supplied hooks can see a
 * callback before the integrator's delegate receives it. Each forwardingListener overload takes
 * one delegate type, and Kotlin picks the overload from the delegate's static type, so the most
 * specific declared interface wins. Every hook defaults to a no-op and is called directly on the
 * thread that delivered the callback, before the delegate; if a hook throws, the delegate never
 * sees that callback. onWeldariaException never gets a hook, only the SendTransactionListener
 * overload records breadcrumbs, and the card-reading wrapper passes UI messages on through a
 * reflective lookup.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.terminalsdk.RoutingSession
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.data.dto.Confirmed
import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.dto.RoutingResponse
import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.data.dto.VoidAuthorizationResponse
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationWithTapFailure
import io.weldaria.terminalsdk.listeners.failures.ConfirmationFailure
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.WeldariaException

// Forwarding wrappers: each one runs the optional hooks and then passes the
// callback on to the wrapped delegate.

// Records a breadcrumb for a callback about to be delivered to the integrator.
// Failures while recording are ignored.
private fun breadcrumbDelivery(callback: String, outcome: String) {
    // runCatching catches any exception the crash reporter throws and discards the Result, so a
    // failing reporter cannot stop the delegate call that follows the breadcrumb in the
    // send-transaction wrappers.
    runCatching {
        // The category "delivery" and the level "INFO" are fixed. For example,
        // breadcrumbDelivery("onSendTransactionFailure", "failure") records the message
        // "delivering onSendTransactionFailure (failure) to integrator".
        CrashReportingHelper.addBreadcrumb(
            "delivery",
            "delivering $callback ($outcome) to integrator",
            "INFO",
        )
    }
}

// ── ReadCard ────────────────────────────────────────────────────────────────

// Forwards a core `TransactionUiMessage` to the target through reflection when the
// target implements `CoreTransactionUiMessageListener`; any failure drops the event.
fun forwardCoreTransactionUiMessage(target: Any, state: TransactionUiMessage?) {
    // The interface is looked up by its fully qualified name on every call and nothing is cached,
    // so each UI message pays for a class lookup and a method lookup.
    val listenerClass = try {
        Class.forName("io.weldaria.terminalsdk.listeners.CoreTransactionUiMessageListener")
    } catch (e: Throwable) {
        // Catching Throwable rather than Exception also covers errors raised while loading or
        // initialising the class, so a failed lookup drops the message without any sign to the
        // caller.
        return
    }
    // Targets that do not implement the interface receive nothing.
    if (!listenerClass.isInstance(target)) return
    // getMethod finds only a public method that takes exactly one TransactionUiMessage parameter,
    // and it is resolved again for each message.
    try {
        val method = listenerClass.getMethod(
            "onTransactionUiMessage",
            TransactionUiMessage::class.java
        )
        // state is passed unchanged, so a null message reaches the target as null. An exception
        // thrown inside the target arrives wrapped in an InvocationTargetException and is caught
        // below.
        method.invoke(target, state)
    } catch (e: Throwable) {
        // Every failure ends in this plain return, from the method lookup to the target's own
        // exception, and the caller cannot tell a delivered message from a dropped one.
        return
    }
}

/**
 * A [ReadCardListener] that forwards every callback to [delegate].  The
 * optional hooks run before the failure, reader-error and dismissed callbacks
 * are forwarded, and [onTransactionUiMessage] is passed on through
 * [forwardCoreTransactionUiMessage].
 */
public fun forwardingListener(
    delegate: ReadCardListener,
    onFailure: (ReadCardFailure) -> Unit = {},
    onError: (String?) -> Unit = {},
    onDismissed: () -> Unit = {},
): ReadCardListener = object : ReadCardListener, CoreTransactionUiMessageListener {
    override fun onReadCardSuccess() {
        // Callbacks that have no hook, like this one, go straight to the delegate with nothing run
        // first.
        delegate.onReadCardSuccess()
    }
    override fun onReadCardFailure(readCardFailure: ReadCardFailure) {
        // The failure hook gets the same ReadCardFailure instance the delegate gets next. If the
        // hook throws, onReadCardFailure is never called on the delegate.
        onFailure(readCardFailure)
        delegate.onReadCardFailure(readCardFailure)
    }
    override fun onReaderWaiting() {
        // The reader-state callbacks from here to onReaderDismissed are forwarded one for one, and
        // the wrapper neither reorders nor filters them, so the delegate sees the same sequence
        // the SDK sends.
        delegate.onReaderWaiting()
    }
    override fun onReaderReading() {
        delegate.onReaderReading()
    }
    override fun onReaderRetry() {
        delegate.onReaderRetry()
    }
    override fun onPinEntering() {
        delegate.onPinEntering()
    }
    override fun onReaderFinished() {
        delegate.onReaderFinished()
    }
    override fun onReaderError(error: String?) {
        // error is nullable and is passed unchanged to both the hook and the delegate, so both
        // must accept null.
        onError(error)
        delegate.onReaderError(error)
    }
    override fun onReadingStarted() {
        delegate.onReadingStarted()
    }
    override fun onReaderClosed() {
        delegate.onReaderClosed()
    }
    override fun onReaderDisplayed() {
        delegate.onReaderDisplayed()
    }
    override fun onReaderDismissed() {
        // onDismissed takes no argument. It marks the dismissal before the delegate is told, and a
        // throwing hook keeps the delegate from learning of it.
        onDismissed()
        delegate.onReaderDismissed()
    }
    override fun onVasCaptured(vas: Vas) {
        // The Vas value goes to the delegate untouched, because no hook parameter covers VAS
        // capture.
        delegate.onVasCaptured(vas)
    }
    override fun onWeldariaException(weldaRiaException: WeldariaException) {
        // No wrapper in this file offers a hook for WeldariaException; it always goes straight to
        // the delegate.
        delegate.onWeldariaException(weldaRiaException)
    }
    // This implements CoreTransactionUiMessageListener, so the reflective forwarder reaches it on
    // this object.
    override fun onTransactionUiMessage(state: TransactionUiMessage?) {
        // If the delegate is itself a wrapper from this overload, the reflective forwarder reaches
        // its onTransactionUiMessage in turn, so a message passes through nested wrappers down to
        // the innermost listener.
        forwardCoreTransactionUiMessage(delegate, state)
    }
}

// ── SendTransaction (base + PurchaseWithTip helper) ──────────────────────────

/**
 * A [SendTransactionListener] that forwards every callback to [delegate],
 * running the given hooks first.  Completed and failure deliveries are
 * recorded as breadcrumbs.
 */
public fun forwardingListener(
    delegate: SendTransactionListener,
    onFailure: (SendTransactionFailure) -> Unit = {},
    onCompleted: (PurchaseResponse) -> Unit = {},
): SendTransactionListener {
    // Keep the SendPurchaseWithTipListener type when the delegate has it
    if (delegate is SendPurchaseWithTipListener) {
        // Inside this branch delegate is smart-cast to SendPurchaseWithTipListener. Returning this
        // object where a SendTransactionListener is expected requires SendPurchaseWithTipListener
        // to extend it, so a later `is SendPurchaseWithTipListener` check on the result still
        // succeeds.
        return object : SendPurchaseWithTipListener {
            override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
                onCompleted(transactionResponse)
                // In both branches the order is hook, then breadcrumb, then delegate. The
                // breadcrumb therefore shows that the hook returned and delivery is starting, and
                // a hook that throws leaves no breadcrumb.
                breadcrumbDelivery("onSendTransactionCompleted", "completed")
                delegate.onSendTransactionCompleted(transactionResponse)
            }
            override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) {
                onFailure(sendTransactionFailure)
                // The outcome label "failure" is fixed text and does not depend on the failure's
                // contents, so the breadcrumb tells which callback fired but not why.
                breadcrumbDelivery("onSendTransactionFailure", "failure")
                delegate.onSendTransactionFailure(sendTransactionFailure)
            }
            /**
             * onWeldariaException gets neither a hook nor a breadcrumb in either branch.
             */
            override fun onWeldariaException(weldaRiaException: WeldariaException) {
                delegate.onWeldariaException(weldaRiaException)
            }
        }
    }
    // This object is built for any delegate that is not a SendPurchaseWithTipListener at run time.
    // Its body matches the branch above and differs only in the interface it declares.
    return object : SendTransactionListener {
        override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
            onCompleted(transactionResponse)
            breadcrumbDelivery("onSendTransactionCompleted", "completed")
            delegate.onSendTransactionCompleted(transactionResponse)
        }
        override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) {
            onFailure(sendTransactionFailure)
            breadcrumbDelivery("onSendTransactionFailure", "failure")
            delegate.onSendTransactionFailure(sendTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── SendPurchaseWithTip (specialized) ────────────────────────────────────────

/**
 * A [SendPurchaseWithTipListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: SendPurchaseWithTipListener,
    onFailure: (SendTransactionFailure) -> Unit = {},
    onCompleted: (PurchaseResponse) -> Unit = {},
): SendPurchaseWithTipListener {
    // Kotlin chooses this overload over the SendTransactionListener one whenever the argument's
    // static type is SendPurchaseWithTipListener, and this one records no breadcrumbs. The same
    // delegate passed under its SendTransactionListener type gets breadcrumbs through the branch
    // in the overload above.
    return object : SendPurchaseWithTipListener {
        override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) {
            // For example, a completed purchase runs onCompleted(response) and then
            // delegate.onSendTransactionCompleted(response) with the same object, and nothing is
            // logged between the two calls.
            onCompleted(transactionResponse)
            delegate.onSendTransactionCompleted(transactionResponse)
        }
        override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) {
            onFailure(sendTransactionFailure)
            delegate.onSendTransactionFailure(sendTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── Installments ─────────────────────────────────────────────────────────────

/**
 * An [InstallmentsListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: InstallmentsListener,
    onFailure: (SendTransactionFailure) -> Unit = {},
    onCompleted: (PurchaseResponse) -> Unit = {},
): InstallmentsListener {
    // The hooks reuse the purchase types: onCompleted receives the PurchaseResponse from
    // onInstallmentsCompleted, and onFailure receives the SendTransactionFailure from
    // onInstallmentsFailure. A hook pair written for the send-transaction wrapper therefore fits
    // here unchanged.
    return object : InstallmentsListener {
        override fun onInstallmentsCompleted(transactionResponse: PurchaseResponse) {
            onCompleted(transactionResponse)
            delegate.onInstallmentsCompleted(transactionResponse)
        }
        override fun onInstallmentsFailure(sendTransactionFailure: SendTransactionFailure) {
            onFailure(sendTransactionFailure)
            delegate.onInstallmentsFailure(sendTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── RoutingLookup ─────────────────────────────────────────────────────────────

/**
 * A [RoutingLookupListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: RoutingLookupListener,
    onFailure: (RoutingLookupFailure) -> Unit = {},
    onCompleted: (RoutingResponse, RoutingSession) -> Unit = { _, _ -> },
): RoutingLookupListener {
    return object : RoutingLookupListener {
        override fun onRoutingLookupCompleted(response: RoutingResponse, session: RoutingSession) {
            // The completion hook gets both the response and the RoutingSession, in the same order
            // the delegate does. The default `{ _, _ -> }` ignores both.
            onCompleted(response, session)
            delegate.onRoutingLookupCompleted(response, session)
        }
        override fun onRoutingLookupFailure(routingLookupFailure: RoutingLookupFailure) {
            onFailure(routingLookupFailure)
            // A failed lookup reaches only the failure hook and the delegate's failure callback.
            // No session is passed on this path.
            delegate.onRoutingLookupFailure(routingLookupFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── OpenRefund ────────────────────────────────────────────────────────────────

/**
 * An [OpenRefundListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: OpenRefundListener,
    onFailure: (OpenRefundFailure) -> Unit = {},
    onCompleted: (RefundResponse) -> Unit = {},
): OpenRefundListener {
    // This wrapper differs from the refund-transaction one below only in its failure type and
    // callback names. Both pass a RefundResponse to onCompleted.
    return object : OpenRefundListener {
        override fun onOpenRefundCompleted(refundResponse: RefundResponse) {
            onCompleted(refundResponse)
            delegate.onOpenRefundCompleted(refundResponse)
        }
        override fun onOpenRefundFailure(openRefundFailure: OpenRefundFailure) {
            onFailure(openRefundFailure)
            delegate.onOpenRefundFailure(openRefundFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── RefundTransaction ─────────────────────────────────────────────────────────

/**
 * A [RefundTransactionListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: RefundTransactionListener,
    onFailure: (RefundTransactionFailure) -> Unit = {},
    onCompleted: (RefundResponse) -> Unit = {},
): RefundTransactionListener {
    // The object holds no state beyond the captured delegate and the two hooks. Each callback is
    // forwarded on its own, and nothing checks that only one outcome arrives.
    return object : RefundTransactionListener {
        override fun onRefundTransactionCompleted(refundResponse: RefundResponse) {
            onCompleted(refundResponse)
            delegate.onRefundTransactionCompleted(refundResponse)
        }
        override fun onRefundTransactionFailure(refundTransactionFailure: RefundTransactionFailure) {
            onFailure(refundTransactionFailure)
            delegate.onRefundTransactionFailure(refundTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── SendPurchaseVoid ──────────────────────────────────────────────────────────

/**
 * A [SendPurchaseVoidListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: SendPurchaseVoidListener,
    onFailure: (SendTransactionFailure) -> Unit = {},
    onCompleted: (IntentResponseTurkey) -> Unit = {},
): SendPurchaseVoidListener {
    // The void result arrives as IntentResponseTurkey. Failures reuse SendTransactionFailure
    // instead of a void-specific type, so a failure hook written for the send-transaction wrapper
    // also fits here.
    return object : SendPurchaseVoidListener {
        override fun onSendPurchaseVoidCompleted(purchaseVoidResponse: IntentResponseTurkey) {
            onCompleted(purchaseVoidResponse)
            delegate.onSendPurchaseVoidCompleted(purchaseVoidResponse)
        }
        override fun onSendPurchaseVoidFailure(sendPurchaseVoidFailure: SendTransactionFailure) {
            onFailure(sendPurchaseVoidFailure)
            delegate.onSendPurchaseVoidFailure(sendPurchaseVoidFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── RefundVoid ────────────────────────────────────────────────────────────────

/**
 * A [RefundVoidListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: RefundVoidListener,
    onFailure: (RefundTransactionFailure) -> Unit = {},
    onCompleted: (IntentResponseTurkey) -> Unit = {},
): RefundVoidListener {
    // Completion also carries IntentResponseTurkey, while failures reuse RefundTransactionFailure,
    // so this failure hook has the same type as the refund-transaction overload's.
    return object : RefundVoidListener {
        override fun onRefundVoidCompleted(refundVoidResponse: IntentResponseTurkey) {
            onCompleted(refundVoidResponse)
            delegate.onRefundVoidCompleted(refundVoidResponse)
        }
        override fun onRefundVoidFailure(refundTransactionFailure: RefundTransactionFailure) {
            onFailure(refundTransactionFailure)
            delegate.onRefundVoidFailure(refundTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── Authorize ─────────────────────────────────────────────────────────────────

/**
 * An [AuthorizeListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: AuthorizeListener,
    onFailure: (AuthorizeFailure) -> Unit = {},
    onCompleted: (AuthorizeResponse) -> Unit = {},
): AuthorizeListener {
    return object : AuthorizeListener {
        override fun onAuthorizeCompleted(response: AuthorizeResponse) {
            // onCompleted receives the same AuthorizeResponse reference that the delegate gets
            // next. The wrapper does not inspect it, so any change the hook makes to that object
            // is visible to the delegate.
            onCompleted(response)
            delegate.onAuthorizeCompleted(response)
        }
        override fun onAuthorizeFailure(authorizeFailure: AuthorizeFailure) {
            onFailure(authorizeFailure)
            delegate.onAuthorizeFailure(authorizeFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── CaptureAuthorization ──────────────────────────────────────────────────────

/**
 * A [CaptureAuthorizationListener] that forwards every callback to
 * [delegate], running the given hooks first.
 */
public fun forwardingListener(
    delegate: CaptureAuthorizationListener,
    onFailure: (CaptureAuthorizationFailure) -> Unit = {},
    onCompleted: (CaptureResponse) -> Unit = {},
): CaptureAuthorizationListener {
    // This overload and the with-tap one below both pass a CaptureResponse to onCompleted. They
    // differ in failure type and callback names, and the delegate's declared type decides which
    // one is used.
    return object : CaptureAuthorizationListener {
        override fun onCaptureAuthorizationCompleted(captureAuthorization: CaptureResponse) {
            onCompleted(captureAuthorization)
            delegate.onCaptureAuthorizationCompleted(captureAuthorization)
        }
        override fun onCaptureAuthorizationFailure(captureAuthorizationFailure: CaptureAuthorizationFailure) {
            onFailure(captureAuthorizationFailure)
            delegate.onCaptureAuthorizationFailure(captureAuthorizationFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── CaptureAuthorizationWithTap ───────────────────────────────────────────────

/**
 * A [CaptureAuthorizationWithTapListener] that forwards every callback to
 * [delegate], running the given hooks first.
 */
public fun forwardingListener(
    delegate: CaptureAuthorizationWithTapListener,
    onFailure: (CaptureAuthorizationWithTapFailure) -> Unit = {},
    onCompleted: (CaptureResponse) -> Unit = {},
): CaptureAuthorizationWithTapListener {
    return object : CaptureAuthorizationWithTapListener {
        override fun onCaptureAuthorizationWithTapCompleted(captureAuthorization: CaptureResponse) {
            // The hook runs before the delegate here as well, so code in onCompleted can see a
            // with-tap capture result before the integrator does.
            onCompleted(captureAuthorization)
            delegate.onCaptureAuthorizationWithTapCompleted(captureAuthorization)
        }
        override fun onCaptureAuthorizationWithTapFailure(captureAuthorizationFailure: CaptureAuthorizationWithTapFailure) {
            onFailure(captureAuthorizationFailure)
            delegate.onCaptureAuthorizationWithTapFailure(captureAuthorizationFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── Void ──────────────────────────────────────────────────────────────────────

/**
 * A [VoidListener] that forwards every callback to [delegate], running the
 * given hooks first.
 */
public fun forwardingListener(
    delegate: VoidListener,
    onFailure: (VoidFailure) -> Unit = {},
    onCompleted: (VoidAuthorizationResponse) -> Unit = {},
): VoidListener {
    return object : VoidListener {
        override fun onVoidCompleted(voidResponse: VoidAuthorizationResponse) {
            // Void completion carries a VoidAuthorizationResponse, which goes first to the hook
            // and then to the delegate, unchanged.
            onCompleted(voidResponse)
            delegate.onVoidCompleted(voidResponse)
        }
        override fun onVoidFailure(voidFailure: VoidFailure) {
            onFailure(voidFailure)
            delegate.onVoidFailure(voidFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── ReverseTransaction ────────────────────────────────────────────────────────

/**
 * A [ReverseTransactionListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: ReverseTransactionListener,
    onFailure: (ReverseTransactionFailure) -> Unit = {},
    onCompleted: (ReverseResponse) -> Unit = {},
): ReverseTransactionListener {
    return object : ReverseTransactionListener {
        override fun onReverseTransactionCompleted(reverseTransactionResponse: ReverseResponse) {
            // The reverse wrapper follows the same pattern: onCompleted sees the ReverseResponse,
            // and onFailure sees the ReverseTransactionFailure before onReverseTransactionFailure
            // is called on the delegate.
            onCompleted(reverseTransactionResponse)
            delegate.onReverseTransactionCompleted(reverseTransactionResponse)
        }
        override fun onReverseTransactionFailure(reverseTransactionFailure: ReverseTransactionFailure) {
            onFailure(reverseTransactionFailure)
            delegate.onReverseTransactionFailure(reverseTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── IncrementAuthorization ────────────────────────────────────────────────────

/**
 * An [IncrementAuthorizationListener] that forwards every callback to
 * [delegate], running the given hooks first.
 */
public fun forwardingListener(
    delegate: IncrementAuthorizationListener,
    onFailure: (IncrementAuthorizationFailure) -> Unit = {},
    onCompleted: (IncrementResponse) -> Unit = {},
): IncrementAuthorizationListener {
    return object : IncrementAuthorizationListener {
        override fun onIncrementAuthorizationCompleted(incrementAuthorization: IncrementResponse) {
            // For example, an incremented authorization runs onCompleted(incrementAuthorization)
            // first. Only if that returns normally does delegate.onIncrementAuthorizationCompleted
            // receive the same IncrementResponse.
            onCompleted(incrementAuthorization)
            delegate.onIncrementAuthorizationCompleted(incrementAuthorization)
        }
        override fun onIncrementAuthorizationFailure(incrementAuthorizationFailure: IncrementAuthorizationFailure) {
            onFailure(incrementAuthorizationFailure)
            delegate.onIncrementAuthorizationFailure(incrementAuthorizationFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── TipTransaction ────────────────────────────────────────────────────────────

/**
 * A [TipTransactionListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: TipTransactionListener,
    onFailure: (TipTransactionFailure) -> Unit = {},
    onCompleted: (PurchaseResponse) -> Unit = {},
): TipTransactionListener {
    return object : TipTransactionListener {
        override fun onTipTransactionSuccess(tipResponse: PurchaseResponse) {
            // The hook named onCompleted is fed by onTipTransactionSuccess. The names differ, but
            // the order, hook first and then the delegate, is the same as in the other wrappers.
            onCompleted(tipResponse)
            delegate.onTipTransactionSuccess(tipResponse)
        }
        override fun onTipTransactionFailure(tipTransactionFailure: TipTransactionFailure) {
            onFailure(tipTransactionFailure)
            delegate.onTipTransactionFailure(tipTransactionFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── SendConfirmation ──────────────────────────────────────────────────────

/**
 * A [SendConfirmationListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: SendConfirmationListener,
    onFailure: (ConfirmationFailure) -> Unit = {},
    onCompleted: (Confirmed) -> Unit = {},
): SendConfirmationListener {
    return object : SendConfirmationListener {
        override fun onSendConfirmationSuccess(confirmed: Confirmed) {
            // A successful confirmation passes its Confirmed value to onCompleted, and a
            // ConfirmationFailure goes to onFailure before the delegate's failure callback.
            onCompleted(confirmed)
            delegate.onSendConfirmationSuccess(confirmed)
        }
        override fun onSendConfirmationFailure(error: ConfirmationFailure) {
            onFailure(error)
            delegate.onSendConfirmationFailure(error)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            // As in every wrapper in this file, an exception is delivered without running any
            // hook, so a caller watching only the two hooks does not see this outcome.
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}

// ── GenerateQrCode ────────────────────────────────────────────────────────────

/**
 * A [GenerateQrCodeListener] that forwards every callback to [delegate],
 * running the given hooks first.
 */
public fun forwardingListener(
    delegate: GenerateQrCodeListener,
    onFailure: (GenerateQrCodeFailure) -> Unit = {},
    onCompleted: (GeneratedQRCode) -> Unit = {},
): GenerateQrCodeListener {
    return object : GenerateQrCodeListener {
        override fun onGenerateQrCodeSuccess(qrCode: GeneratedQRCode) {
            // The generated QRCode object goes to the hook and then to the delegate. The wrapper
            // does not check or transform it.
            onCompleted(qrCode)
            delegate.onGenerateQrCodeSuccess(qrCode)
        }
        override fun onGenerateQrCodeFailure(generateQrCodeFailure: GenerateQrCodeFailure) {
            // A failure hook that throws here stops onGenerateQrCodeFailure from reaching the
            // delegate, because nothing guards the call to the hook.
            onFailure(generateQrCodeFailure)
            delegate.onGenerateQrCodeFailure(generateQrCodeFailure)
        }
        override fun onWeldariaException(weldaRiaException: WeldariaException) {
            delegate.onWeldariaException(weldaRiaException)
        }
    }
}
