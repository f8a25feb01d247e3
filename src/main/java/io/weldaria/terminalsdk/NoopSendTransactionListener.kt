/*
 * Send-transaction listener whose three callbacks all return Unit and do nothing, so any
 * completion, failure or exception passed to it is dropped; only code in the same module can
 * construct it.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

class NoopSendTransactionListener internal constructor() : SendTransactionListener {
    override fun onSendTransactionCompleted(transactionResponse: PurchaseResponse) = Unit

    override fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure) = Unit

    override fun onWeldariaException(weldaRiaException: WeldariaException) = Unit
}
