/*
 * Holds currency details for kotlinx.serialization; every field may be null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyDto(val code: String?, val decimals: Int?, val name: String?, val number: String?)
