/*
 * Holds one immutable snapshot of the reader screen: the session id and phase plus optional
 * payload fields, where null means the item is not shown; ReaderUiStateMachine produces each new
 * copy.
 */
package io.weldaria.softpos.reader_ui

import io.weldaria.terminalsdk.data.dto.InstallmentOption

data class ReaderUiState(
    val sessionId: String?,
    val phase: ReaderUiPhase,
    val errorMessage: String? = null,
    val routingExecuteDeadlineEpochMs: Long? = null,
    val installmentOptions: List<InstallmentOption>? = null,
    val dccData: DccUiData? = null,
    val processingMessageEn: String? = null,
    val processingMessageAr: String? = null,
    val readerPromptEn: String? = null,
    val readerPromptAr: String? = null,
    val paymentNetworkRid: String? = null
)
