/*
 * Serializable holder for two optional strings; either one left out of the input decodes as null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val ar: String? = null,
    val en: String? = null,
)
