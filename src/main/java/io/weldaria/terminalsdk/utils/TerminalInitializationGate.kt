package io.weldaria.terminalsdk.utils

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred

/**
 * Opens once initialization for a terminal has either completed or failed.
 * Callers park on [await] until then.
 *
 * By default the gate reports to the shared [InitializationRegistry].
 */
class TerminalInitializationGate(
    private val terminalUUID: String,
    private val registry: InitializationRegistry = InitializationRegistry.shared,
    private val now: () -> Long = { System.nanoTime() / 1_000_000 },
    private val breadcrumb: (String, Map<String, Any>) -> Unit = { _, _ -> },
) {

    private val completion = CompletableDeferred<Unit>()
    private val started = AtomicBoolean(false)

    val isCompleted: Boolean
        get() = completion.isCompleted

    val isInProgress: Boolean
        get() = !completion.isCompleted

    //region Lifecycle

    /**
     * Registers the start of initialization with the registry. Only the
     * first call has an effect, and none once the gate is completed or failed.
     */
    fun begin() {
        if (!completion.isCompleted && started.compareAndSet(false, true)) {
            registry.begin(terminalUUID)
        }
    }

    /** Initialization finished; parked callers are released. */
    fun complete() {
        // complete returns true only for the first completion, so end runs once, whichever of
        // complete or fail comes first.
        if (completion.complete(Unit)) {
            end()
        }
    }

    /** Initialization failed. Parked callers are released with the failure. */
    fun fail(error: Throwable) {
        if (completion.completeExceptionally(error)) {
            end()
        }
    }

    private fun end() {
        // Only a gate that called begin reports end, so the registry sees at most one end per
        // begin. The flag is cleared so end reports only once.
        if (!started.compareAndSet(true, false)) return
        registry.end(terminalUUID)
    }

    //endregion

    //region Waiting

    /**
     * Returns once initialization has completed. This waits for the outcome
     * of the flow that is running; it does not start it.
     */
    suspend fun await(surface: String) {
        if (completion.isCompleted) {
            // Fast path: nothing to log, nothing to suspend for.
            completion.await()
            return
        }

        val startedAt = now()
        leaveBreadcrumb("$surface waiting for initialization", mapOf(
            "surface" to surface,
            "terminal_uuid" to terminalUUID,
        ))

        var outcome = "ready"
        try {
            completion.await()
        } catch (e: Throwable) {
            outcome = "failed:${e::class.java.simpleName}"
            throw e
        } finally {
            // Runs on success, failure and cancellation. With startedAt 1000 and now 1250, the
            // message reads "waited 250ms".
            val waited = now() - startedAt
            leaveBreadcrumb("$surface waited ${waited}ms for initialization ($outcome)", mapOf(
                "surface" to surface,
                "waited_ms" to waited,
                "outcome" to outcome,
                "terminal_uuid" to terminalUUID,
            ))
        }
    }

    /**
     * Returns `true` once initialization has completed and the caller's own
     * readiness check passes. Notifies and returns `false` when the gated
     * await fails OR when readiness fails afterwards.
     */
    suspend fun awaitOrNotify(
        surface: String,
        isReady: () -> Boolean,
        notifyFailure: (String) -> Unit,
    ): Boolean {
        // Cancellation is caught before Exception, which it extends, so it propagates instead of
        // becoming a reason.
        val reason = try {
            await(surface)
            if (isReady()) return true
            "Terminal not ready"
        } catch (e: CancellationException) {
            // Cancellation is rethrown, not reported.
            throw e
        } catch (e: Exception) {
            "Terminal not ready: ${e.message ?: e::class.java.simpleName}"
        }

        // A throwing notifier must not turn the false result into an exception.
        runCatching { notifyFailure(reason) }
        return false
    }

    private fun leaveBreadcrumb(message: String, data: Map<String, Any>) {
        // Breadcrumb errors are swallowed so logging never changes the outcome of await.
        runCatching { breadcrumb(message, data) }
    }

    //endregion
}
