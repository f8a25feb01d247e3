package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.usecases.SendInstallmentsUseCase
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

internal class SendInstallmentsCoroutine(
    private var envelope: ReaderEnvelope?,
    private val terminal: Terminal,
    private val readerEnvelope: io.weldaria.terminalsdk.data.dto.ReaderEnvelope,
    private val location: Location,
    private val reference: String?,
    private val index: Int,
    private val note: String?,
    private val listener: InstallmentsListener,
    private val flag: Boolean?,
    private val pinMode: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    private var label = 0

    override fun invokeSuspend(o: Any?): Any? {
        val a = COROUTINE_SUSPENDED
        when (this.label) {
            0 -> {
                ResultKt.throwOnFailure(o)
                // True when no library envelope was supplied. This is passed to the use case as
                // its reader-selection flag.
                val requiresReaderSelection = envelope == null
                val sendInstallmentsUseCase: SendInstallmentsUseCase = terminal.provideSendInstallmentsUseCase()

                // Set before the call, so that if the call suspends, the resumption goes to branch
                // 1.
                this.label = 1

                val useCaseResult = sendInstallmentsUseCase.invoke(readerEnvelope, location, reference, index, note, listener, requiresReaderSelection, flag, this as Continuation<Any?>)

                // COROUTINE_SUSPENDED means the result will arrive later through branch 1. Any
                // other value is already the result.
                if (useCaseResult == a) {
                    return a
                } else {
                    return onInstallmentsUseCaseResult(useCaseResult, pinMode)
                }
            }

            1 -> {
                ResultKt.throwOnFailure(o)
                return onInstallmentsUseCaseResult(o, pinMode)
            }

            else -> {
                // Only labels 0 and 1 exist. Any other label means the coroutine was resumed
                // wrongly.
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    private fun onInstallmentsUseCaseResult(
        p0: Any?,
        p1: Int
    ): Any? {
        // The use case result must be a Boolean; any other value throws ClassCastException.
        val requestPinIfNeeded = p0 as Boolean

        if (requestPinIfNeeded) {
            // With no envelope, the PIN flow is skipped even when it was requested.
            envelope?.let {

                terminal.handleInstallmentsPinFlow(
                    location = location,
                    reference = reference,
                    index = index,
                    note = note,
                    listener = listener,
                    envelope = it,
                    pinMode = p1
                )
            }
        }

        return Unit
    }

    /**
     * Builds a fresh copy with the same arguments and the new continuation. The scope argument is
     * not used.
     */
    public override fun create(p0: Any?, p1: Continuation<*>): Continuation<Unit> {
        val creates = SendInstallmentsCoroutine(envelope, terminal, readerEnvelope, location, reference, index, note, listener, flag, pinMode, p1 as Continuation<Any?>)
        return creates
    }

    override fun invoke(p0: CoroutineScope, p1: Continuation<Unit>): Any? {
        // Every call starts a new instance at label 0.
        return (create(p0, p1) as SendInstallmentsCoroutine).invokeSuspend(Unit)
    }
}
