package io.weldaria.terminalsdk.remote.handler

/**
 * Provider that always returns true.
 */
object TrueProvider : () -> Boolean {
    /**
     * Usable wherever a () -> Boolean is needed, and every call returns true.
     */
    override fun invoke(): Boolean = true
}
