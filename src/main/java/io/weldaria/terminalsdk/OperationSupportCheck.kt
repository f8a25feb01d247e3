package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.utils.WeldariaException

// Purpose: This class reports an unsupported operation to the given callback.
// Key components: callback, message, and operation
class OperationSupportCheck(
    private val callback: WeldariaExceptionCallback,
    private val message: String,
    private val operation: (WeldariaExceptionCallback, String) -> Unit
) : () -> Unit {

    // Purpose: This function is the entry point for the operation check.
    // Behavior: It calls the runCheck function.
    override fun invoke() {
        this.runCheck()
    }

    // Purpose: This function reports the failure.
    // Behavior: It creates a new WeldariaException with the provided message, invokes the operation and passes the exception to the callback.
    private fun runCheck() {
        val exception = WeldariaException.local(message)
        // The exception is built first, but the callback gets it only after operation returns; if
        // operation throws, onWeldariaException is never called.
        operation(callback, message)
        callback.onWeldariaException(exception)
    }
}
