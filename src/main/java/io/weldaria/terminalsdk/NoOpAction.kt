/*
 * A shared function object that does nothing when invoked.
 */
package io.weldaria.terminalsdk

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Intentionally empty
    }
}
