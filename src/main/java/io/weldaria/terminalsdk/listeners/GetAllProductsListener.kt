package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GetAllProductsResponse
import io.weldaria.terminalsdk.listeners.failures.GetAllProductsFailure

/**
 * Reports a product list: GetAllProductsResponse on success, GetAllProductsFailure otherwise.
 */
interface GetAllProductsListener : WeldariaExceptionCallback {
    fun onGetAllProductsSuccess(products: GetAllProductsResponse)
    fun onGetAllProductsFailure(getAllProductsFailure: GetAllProductsFailure)
}
