/*
 * Pairs a scheme code with the transaction type names allowed under it, held as plain strings.
 */
package io.weldaria.terminalsdk.data.dto

data class TerminalSchemeConfig(
    val code: String,
    val allowedTransactionTypes: List<String>
)
