package io.weldaria.terminalsdk

/**
 * A shared singleton for callers that must supply an action but need none.
 */
internal object CardReadIdleAction : Function0<Unit> {
    override fun invoke() {
        // Placeholder callback: nothing to do.
    }
}
