/*
 * Holds a new product's name, description, price and VAT-excluded flag; the flag serializes under
 * the key is_vat_excluded.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateProductParams(
    val name: String,
    val description: String,
    val price: Double,
    @SerialName("is_vat_excluded")
    val isVatExcluded: Boolean
)
