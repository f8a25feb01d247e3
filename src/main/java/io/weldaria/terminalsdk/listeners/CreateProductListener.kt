package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.Product
import io.weldaria.terminalsdk.listeners.failures.CreateProductFailure

/**
 * Reports a product creation: the created Product on success, CreateProductFailure otherwise.
 */
interface CreateProductListener : WeldariaExceptionCallback {
    fun onCreateProductSuccess(product: Product)
    fun onCreateProductFailure(createProductFailure: CreateProductFailure)
}
