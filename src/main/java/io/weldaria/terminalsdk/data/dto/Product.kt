/*
 * Holds a product serialized with kotlinx.serialization, mapping snake_case keys to the image link
 * and VAT flag.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only imageLink and type may be absent from input, and they then default to null.
 */
@Serializable
data class Product(
    val id: String,
    val name: String,
    val description: String,
    @SerialName("image_link")
    val imageLink: String? = null,
    val price: Double,
    val type: String? = null,
    @SerialName("is_vat_excluded")
    val isVatExcluded: Boolean,
)
