package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError

/*
 * The send steps of card reads made under their own request id (reconciliation and contactless
 * checks): the suspend step hands the card to the request's listener, the plain step reports the
 * request as stalled when the suspend step throws.
 */

internal fun reconcileSendAction(terminal: Terminal, request: Terminal.ReconcileRequest): () -> Unit = {
    request.listener.onError(terminal, request.uuid, WeldaRiaError(terminal.stalledTransactionMessage))
}

internal fun reconcileSendSuspend(terminal: Terminal, request: Terminal.ReconcileRequest): suspend () -> Unit = {
    request.listener.onCardRead(terminal, request.uuid, terminal.readerEnvelope)
}

internal fun contactlessSendAction(terminal: Terminal, request: Terminal.ContactlessRequest): () -> Unit = {
    request.listener.onError(terminal, request.uuid, WeldaRiaError(terminal.stalledTransactionMessage))
}

internal fun contactlessSendSuspend(terminal: Terminal, request: Terminal.ContactlessRequest): suspend () -> Unit = {
    request.listener.onCardRead(terminal, request.uuid, terminal.readerEnvelope)
}
