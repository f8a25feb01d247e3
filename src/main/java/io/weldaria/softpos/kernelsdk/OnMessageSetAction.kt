/*
 * Turns one kernel outcome set into reader calls. It resets the reader for the mode, logs the
 * outcome, and forwards any outcome and restart UI messages and the AID. It then dispatches on the
 * message id. On a contact card, approved and declined outcomes go to the online-request path
 * while the hook flag is still false.
 */
package io.weldaria.softpos.kernelsdk

import android.os.Process
import android.os.SystemClock
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import io.weldaria.softpos.kernelsdk.utils.toHexString
import io.weldaria.spin.msg.SpinEMVMessageID
import io.weldaria.spin.msg.SpinEMVOutcomeSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Routes a kernel outcome set to the matching reader handler.
 */
internal class OnMessageSetAction(
    private val reader: InternalReader,
    private val mode: Int,
    private val outcomeSet: SpinEMVOutcomeSet
) {

    fun run() {
        // The reset comes first, before any UI message or handler call in this method.
        InternalReader.resetReader(reader, mode)

        KernelLogger.logInfo(
            "ContactEmulation onMessageSet messageId=${outcomeSet.messageID} kernelId=${outcomeSet.kernelID} " +
            "hasHandledOnlineResponse=${hookFlag()} dataRecordLen=${outcomeSet.dataRecord?.size ?: 0}"
        )

        // When both UI messages are present, the outcome message is forwarded before the restart
        // message.
        if (outcomeSet.hasUIOnOutcomeMessage())
            InternalReader.handleUiMessage(reader, outcomeSet.uiMessage)
        if (outcomeSet.hasUIOnRestartMessage())
            InternalReader.handleUiMessage(reader, outcomeSet.uiRestartMessage)

        // The AID is forwarded as hex text; this step is skipped when the outcome carries no AID.
        outcomeSet.aid?.let {
            InternalReader.onAidSelected(reader, it.toHexString())
        }

        val isEmvContact = InternalReader.getCardType(reader) == CardType.CONTACT

        // A null message id is handled like NOT_APPLICABLE and finishes the transaction, while ids
        // not listed here do nothing.
        when (outcomeSet.messageID) {
            SpinEMVMessageID.SP_MSG_OUTCOME_TRY_ANOTHER_INTERFACE ->
                InternalReader.onTryAnotherInterface(reader, outcomeSet, mode)

            SpinEMVMessageID.SP_MSG_OUTCOME_ONLINE_REQUEST ->
                InternalReader.onOnlineRequest(reader, outcomeSet)

            SpinEMVMessageID.SP_MSG_OUTCOME_APPROVED,
            SpinEMVMessageID.SP_MSG_OUTCOME_ONLINE_APPROVED ->
                if (isEmvContact && !hookFlag())
                    InternalReader.onOnlineRequest(reader, outcomeSet)
                else InternalReader.onApproved(reader, outcomeSet)

            SpinEMVMessageID.SP_MSG_OUTCOME_DECLINED ->
                if (isEmvContact && !hookFlag())
                    InternalReader.onOnlineRequest(reader, outcomeSet)
                else InternalReader.onDeclined(reader, outcomeSet)

            SpinEMVMessageID.SP_MSG_OUTCOME_TRY_AGAIN ->
                InternalReader.finishTransaction(reader, mode)

            SpinEMVMessageID.SP_MSG_OUTCOME_NOT_APPLICABLE,
            null ->
                InternalReader.finishTransaction(reader, mode)

            SpinEMVMessageID.SP_MSG_OUTCOME_END_APPLICATION -> {
                val myPid = Process.myPid()
                // The hook gets the outcome set and must return a Boolean: true hands the outcome
                // to onEndApplication, while false destroys it and then finishes the transaction.
                if (InternalReader.invokeHook(
                        Runtime.getRuntime().totalMemory().toInt(), -470337820,
                        Thread.currentThread().id.toInt(), arrayOf<Any?>(outcomeSet), Process.myTid(),
                        470337823, myPid
                    ) as Boolean
                ) {
                    InternalReader.onEndApplication(reader, outcomeSet)
                } else {
                    outcomeSet.destroy()
                    InternalReader.finishTransaction(reader, mode)
                }
            }

            else -> {}
        }
    }

    // Whether the reader has already handled the online response.
    private fun hookFlag(): Boolean {
        val freeMemory = Runtime.getRuntime().freeMemory().toInt()
        // The hook result is cast to AtomicBoolean and only read here, never changed.
        return (InternalReader.invokeHook(
            SystemClock.elapsedRealtime().toInt(), -4868429, Process.getElapsedCpuTime().toInt(),
            arrayOf<Any?>(reader), SystemClock.uptimeMillis().toInt(), 4868445, freeMemory
        ) as AtomicBoolean).get()
    }
}
