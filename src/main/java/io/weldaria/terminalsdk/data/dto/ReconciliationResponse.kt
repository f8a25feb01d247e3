package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reconciliation (end-of-day) receipt: the merchant, when it was taken, whether the terminal's
 * totals matched the host's, and the per-scheme POS and host totals.
 */
@Serializable
data class ReconciliationResponse(
    val id: String? = null,
    val merchant: Merchant,
    val date: String,
    val time: String,
    @SerialName("card_acceptor_terminal_id")
    val cardAcceptorTerminalId: String,
    @SerialName("system_trace_audit_number")
    val systemTraceAuditNumber: String,
    @SerialName("pos_software_version_number")
    val posSoftwareVersionNumber: String,
    @SerialName("is_balanced")
    val isBalanced: LabelValue<Boolean>,
    val currency: LanguageContent,
    val schemes: List<Scheme>,
) {
    @Serializable
    data class Merchant(
        val id: String,
        val name: LanguageContent,
        val address: LanguageContent,
        @SerialName("category_code")
        val categoryCode: String,
    )
}
