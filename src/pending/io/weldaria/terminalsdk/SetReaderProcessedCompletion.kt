/*
 * Wraps a listener as a one-argument function that forwards a RefundResponse to
 * onRefundTransactionCompleted. The receiver is typed Any? and cast on each call, so a receiver
 * that is not a RefundTransactionListener throws ClassCastException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to RefundTransactionListener::onRefundTransactionCompleted
internal class SetReaderProcessedCompletion(listener: Any?) : FunctionReferenceImpl(

1,

listener,

RefundTransactionListener::class.java,

"onRefundTransactionCompleted",

"onRefundTransactionCompleted(Lio/weldaria/terminalsdk/data/dto/RefundResponse;)V",

0),

Function1<RefundResponse, Unit> {

override fun invoke(response: RefundResponse): Unit {

    (receiver as RefundTransactionListener).onRefundTransactionCompleted(response)

}


























}
