/*
 * Reports a finished authorization to the listener. On cancel it reports the response rewritten as
 * declined, and it reverses an approved intent afterwards.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.withDeclinedOutcomeForReversal
import io.weldaria.terminalsdk.listeners.AuthorizeListener

/**
 * Yetkilendirme sonucunu bildirir; iptal ise reddedilmiş sonuç bildirilir ve onaylı işlem tersine çevrilir.
 */
internal class TerminalCancelWithReverseRequest(
    private val response: AuthorizeResponse,
    private val listener: AuthorizeListener,
    private val terminal: Terminal,
    private val intentId: String?,
) : (Boolean) -> Unit {
    override fun invoke(isCancel: Boolean) {
        val r =
            if (isCancel) {
                // Without a last transaction id the response is not rewritten, so a cancel reports
                // it unchanged.
                val tid = response.lastTransaction?.id
                if (tid != null) {
                    response.withDeclinedOutcomeForReversal(tid)
                } else {
                    response
                }
            } else {
                response
            }
        listener.onAuthorizeCompleted(r)

        // This tests the original status, not the rewritten one, so the reversal runs after the
        // listener has already seen the decline.
        if (isCancel && response.status == "approved") {
            terminal.reverseIntentSilently(intentId)
        }
    }
}
