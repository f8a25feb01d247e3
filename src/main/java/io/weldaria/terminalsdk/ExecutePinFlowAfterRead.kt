package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.listeners.SendTransactionListener

// Runs the next routing execute step; when it reports success the PIN flow continues with the following step.
internal suspend fun Terminal.executePinFlowAfterRead(
    session: RoutingSession,
    txRef: String,
    purchase: String,
    listener: SendTransactionListener,
    envelope: ReaderEnvelope,
    step: Int,
    caps: Int?,
    newFlow: Boolean
) {
    val reuc = provideRoutingExecuteUseCase()
    // A fresh handler is built per step, bound to this session's intent id.
    val guardedHandler = buildIntermediatePurchaseResponseHandler(newFlow, session.intentId, listener)
    // Runs step + 1; on success the PIN flow resumes at that index, so step 2 runs 3 and resumes
    // at 3.
    val stepDone = reuc.invoke(session, txRef, purchase, listener, true, step + 1, caps, guardedHandler)
    // A false result ends the chain here.
    if (stepDone) {
        handleRoutingExecutePinFlow(session, txRef, purchase, listener, envelope, step + 1, caps, newFlow)
    }
}
