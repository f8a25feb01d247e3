/*
 * Forwards a stored exception's message to a read-card listener as a reader error; invoke and
 * reportError do the same.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener
import kotlin.jvm.functions.Function0

internal class ReadCardParamsError(
    private val listener: ReadCardListener,
    private val error: Exception
) : Function0<Unit> {
    override fun invoke() = reportError()

    fun reportError() {
        // Exception.message is nullable, and a null message is passed on unchanged.
        listener.onReaderError(error.message)
    }
}
