package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.DeleteProductListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.DeleteProductFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Action to report an error message as a delete-product failure.
 */
class InvalidArgumentFailureAction(
    private val listener: DeleteProductListener
) : (String) -> Unit {
    /**
     * The cast fails unless the listener also implements WeldariaExceptionCallback. The same
     * message feeds both the failure and the exception.
     */
    override fun invoke(errorMessage: String) {
        (listener as WeldariaExceptionCallback).run {
            val validation = WeldariaException.local(errorMessage)
            listener.onDeleteProductFailure(DeleteProductFailure.GeneralFailure(errorMessage))
            onWeldariaException(validation)
        }
    }
}
