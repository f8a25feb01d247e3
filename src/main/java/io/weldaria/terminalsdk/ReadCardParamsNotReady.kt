/*
 * Reports that the terminal is not ready to a read-card listener, first as a reader error and then
 * as a local exception, both with the same fixed text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.functions.Function0

internal class ReadCardParamsNotReady(private val listener: ReadCardListener) : Function0<Unit> {
    override fun invoke() = reportNotReady()

    fun reportNotReady() {
        val exception = WeldariaException.local("Terminal not ready")
        listener.onReaderError("Terminal not ready")
        listener.onWeldariaException(exception)
    }
}
