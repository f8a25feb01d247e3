/*
 * Bundles a currency numeric code, optional default fraction digits and a list of scheme
 * configurations.
 */
package io.weldaria.softpos.library

data class ReaderConfig(
    val currencyNumericCode: Int,
    val currencyDefaultFractionDigits: Int?,
    val schemes: List<SchemeConfig>
)
