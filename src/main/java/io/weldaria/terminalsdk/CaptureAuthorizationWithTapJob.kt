/*
 * Takes the amount, identifiers and listener from the capture parameters and passes them, with the
 * terminal's reader envelope, to the terminal's tap capture request.
 */
package io.weldaria.terminalsdk

internal suspend fun captureAuthorizationWithTapJob(terminal: Terminal, captureParams: Terminal.CaptureParams) {
    val amount = captureParams.amount
    val uuid = captureParams.uuid
    val authorizationUuid = captureParams.authorizationUuid
    val captureAuthorizationWithTapListener = captureParams.captureAuthorizationWithTapListener
    // If the terminal has no reader envelope, the job throws before any request is sent.
    val readerEnvelope = terminal.readerEnvelope
        ?: throw UninitializedPropertyAccessException("")
    terminal.sendCaptureAuthorizationWithTapRequest(
        amount = amount,
        uuid = uuid,
        authorizationUuid = authorizationUuid,
        captureAuthorizationWithTapListener = captureAuthorizationWithTapListener,
        readerEnvelope = readerEnvelope,
    )
}
