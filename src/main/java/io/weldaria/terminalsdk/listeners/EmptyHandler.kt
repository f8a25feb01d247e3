/*
 * Zero-argument function value: invoke forwards to perform, whose body is empty.
 */
package io.weldaria.terminalsdk.listeners

// No-op callback.
internal object EmptyHandler : () -> Unit {

    override fun invoke() {
        perform()
    }

    private fun perform() {

    }
}
