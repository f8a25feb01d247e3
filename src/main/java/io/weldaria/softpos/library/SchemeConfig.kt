package io.weldaria.softpos.library

/**
 * One card scheme of a reader configuration, by its scheme code.
 */
data class SchemeConfig(
    val code: String,
    val allowedTransactionTypes: List<String> = emptyList()
)
