/*
 * Takes a void's amount, identifiers, customer reference number and listener from the void
 * parameters and passes them, with the terminal's reader envelope, to the terminal's tap void
 * request.
 */
package io.weldaria.terminalsdk

internal suspend fun voidAuthorizationWithTapJob(
    terminal: Terminal,
    voidParams: Terminal.VoidParams,
) {
    val amount = voidParams.amount
    val uuid = voidParams.uuid
    val authorizationUuid = voidParams.authorizationUuid
    val customerReferenceNumber = voidParams.customerReferenceNumber
    val voidAuthorizationListener = voidParams.voidListener
    // If the terminal has no reader envelope, the job throws here, so no void request is sent
    // without one.
    val readerEnvelope = terminal.readerEnvelope
        ?: throw UninitializedPropertyAccessException("")
    terminal.sendVoidAuthorizationWithTapRequest(
        amount = amount,
        uuid = uuid,
        authorizationUuid = authorizationUuid,
        customerReferenceNumber = customerReferenceNumber,
        voidAuthorizationListener = voidAuthorizationListener,
        readerEnvelope = readerEnvelope,
    )
}
