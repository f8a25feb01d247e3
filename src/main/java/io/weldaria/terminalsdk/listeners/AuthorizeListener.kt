/*
 * Callbacks for an authorization: success delivers an AuthorizeResponse, and failure delivers an
 * AuthorizeFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure

interface AuthorizeListener : WeldariaExceptionCallback {
    fun onAuthorizeCompleted(response : AuthorizeResponse)
    fun onAuthorizeFailure(authorizeFailure: AuthorizeFailure)
}
