package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.listeners.SendTransactionListener

// Runs the next routing installments step; when it reports success the PIN flow continues with the following step.
internal suspend fun Terminal.installmentsPinFlowAfterRead(
    session: RoutingSession,
    txRef: String,
    purchase: String,
    listener: SendTransactionListener,
    envelope: ReaderEnvelope,
    step: Int,
    caps: Int?,
    newFlow: Boolean
) {
    val riuc = provideRoutingInstallmentsUseCase()
    val guardedHandler = buildIntermediatePurchaseResponseHandler(newFlow, session.intentId, listener)
    // Runs step + 1; on success the PIN flow resumes at that index, so step 0 runs 1 and resumes
    // at 1.
    val stepDone = riuc.invoke(session, txRef, purchase, listener, true, step + 1, caps, guardedHandler)
    // A false result ends the chain; no further step runs.
    if (stepDone) {
        handleRoutingInstallmentsPinFlow(session, txRef, purchase, listener, envelope, step + 1, caps, newFlow)
    }
}
