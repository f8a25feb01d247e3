/*
 * Turns an intermediate authorize response into a call on Terminal. The intent id and listener are
 * fixed at construction, so the caller supplies only the response.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.usecases.AuthorizeUseCase
import io.weldaria.terminalsdk.listeners.AuthorizeListener

/**
 * Ara yetkilendirme yanıtını terminale iletir.
 */
internal class TerminalAuthorizeResponseHandler(
    private val terminal: Terminal,
    private val intentId: String?,
    private val listener: AuthorizeListener,
) : (AuthorizeResponse) -> AuthorizeUseCase.IntermediateAuthorizeResponseAction {
    /**
     * The terminal's action is returned unchanged, and a null intentId is passed on as is.
     */
    override fun invoke(it: AuthorizeResponse): AuthorizeUseCase.IntermediateAuthorizeResponseAction =
        terminal.handleIntermediateAuthorizeResponse(intentId, it, listener)
}
