package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.DeleteProductFailure

/**
 * Reports a product deletion; success carries no data.
 */
interface DeleteProductListener : WeldariaExceptionCallback {
    fun onDeleteProductSuccess()
    fun onDeleteProductFailure(deleteProductFailure: DeleteProductFailure)
}
