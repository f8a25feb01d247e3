package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RemoteConnectionFailureAction(
    private val listener: VoidListener,
) : () -> Unit {

    override fun invoke() {
        notifyFailure()

    }

    /**
     * The listener must also implement WeldariaExceptionCallback. The void failure and the
     * exception carry the same fixed text, so keep both strings in step.
     */
    private fun notifyFailure() {
        val callback = listener as WeldariaExceptionCallback
        val exception = WeldariaException.local("Remote connection failed")
        listener.onVoidFailure(VoidFailure.Failure("Remote connection failed"))
        callback.onWeldariaException(exception)
    }
}
