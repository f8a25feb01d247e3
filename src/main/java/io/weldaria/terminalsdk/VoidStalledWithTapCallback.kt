/*
 * Holds a void's parameters as a no-argument function; calling it passes the void's uuid and
 * listener to the terminal's stalled-void handling.
 */
package io.weldaria.terminalsdk

internal class VoidStalledWithTapCallback internal constructor(
    private val terminal: Terminal,
    private val voidParams: Terminal.VoidParams,
) : () -> Any? {
    override fun invoke() {
        terminalizeStalledVoid()
    }

    internal fun terminalizeStalledVoid() {
        terminal.terminalizeStalledVoidWithTap(
            voidParams.uuid,
            voidParams.voidListener,
        )
    }
}
