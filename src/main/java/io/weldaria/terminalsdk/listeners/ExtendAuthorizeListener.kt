/*
 * Callbacks for extending an authorization: success delivers a TransactionResponseUSA, and failure
 * reuses the AuthorizeFailure type.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.TransactionResponseUSA
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure

interface ExtendAuthorizeListener : WeldariaExceptionCallback {
    fun onExtendAuthorizeCompleted(authorizeReceipt : TransactionResponseUSA)
    fun onExtendAuthorizeFailure(authorizeFailure: AuthorizeFailure)
}
