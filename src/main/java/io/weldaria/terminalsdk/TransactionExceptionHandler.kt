package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.CrashReportingHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Keyed as CoroutineExceptionHandler, so installing it in a context replaces any other handler
 * there.
 */
internal class TransactionExceptionHandler(
    private val terminal: Terminal
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // CancellationException is a normal termination signal; don't escalate.
        if (exception is CancellationException) return

        Timber.tag("Terminal").e(
            exception,
            "Uncaught exception in transaction coroutine; recovering reader state"
        )

        // The tag comes from the context of the coroutine that failed, not from the terminal.
        val tag = context[Terminal.TransactionTag.Key]

        // Swallow any error thrown by the recovery breadcrumb itself.
        try {
            CrashReportingHelper.addBreadcrumb(
                category = "transaction",
                message = "Uncaught tx coroutine exception; recovery=${
                    if (tag != null) "tagged:${tag.uuid}" else "generic"
                }; ${exception::class.java.simpleName}: ${exception.message}",
                level = "ERROR"
            )
        } catch (_: Throwable) {}

        // Recovery still runs if the breadcrumb call threw.
        if (tag != null) {
            // Tagged path: let the transaction's own terminalize action recover it.
            tag.terminalize()
        } else {
            // No transaction tag in the context: fall back to state-based recovery.
            terminal.terminalizeAnyStalledTransaction()
        }
    }
}
