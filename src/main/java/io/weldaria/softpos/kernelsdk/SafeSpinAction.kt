/*
 * Wraps an action so that invoking it runs the action on the reader's spin, fetched anew at each
 * call.
 */
package io.weldaria.softpos.kernelsdk

import io.weldaria.spin.ISpinEMV

internal class SafeSpinAction(private val action: (ISpinEMV) -> Unit, private val reader: InternalReader) : () -> Unit {

    fun runAction() {
        action(InternalReader.getSpin(reader))
    }

    override fun invoke() {
        runAction()
    }
}
