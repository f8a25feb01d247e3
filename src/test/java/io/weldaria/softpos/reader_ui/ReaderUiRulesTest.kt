package io.weldaria.softpos.reader_ui

import io.weldaria.softpos.library.Country
import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.UIStateManager.TransactionState
import io.weldaria.softpos.reader_ui.utils.Localizer
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.InstallmentOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReaderUiRulesTest {
    private val machine = ReaderUiStateMachine()
    private val idle = machine.startSession("s1")

    private fun ReaderUiState.reader(vararg states: ReaderJobState) = states.fold(this) { s, e -> machine.onReaderState(s, e) }
    private fun ReaderUiState.transaction(state: TransactionState) = machine.onTransactionState(this, state)

    @Test
    fun readerEventsMoveForwardOnlyAndEndStatesHold() {
        assertEquals(ReaderUiPhase.Reading, idle.reader(ReaderJobState.Reader.Waiting, ReaderJobState.Reader.Reading).phase)
        // A late reader event does not take the PIN step back to reading.
        assertEquals(ReaderUiPhase.Pin, idle.reader(ReaderJobState.Pin.Entering, ReaderJobState.Reader.Reading).phase)
        val failed = idle.reader(ReaderJobState.Reader.Error(WeldaRiaError.UnexpectedError("no card")))
        assertEquals(ReaderUiPhase.Error to "no card", failed.phase to failed.errorMessage)
        assertEquals(failed, failed.reader(ReaderJobState.Reader.Reading).transaction(TransactionState.Success))
        assertEquals(ReaderUiPhase.Closed, machine.closeSession(failed).phase)
    }

    @Test
    fun routingWaitsIgnoreReaderEventsButNotTransactionStates() {
        val options = listOf(InstallmentOption(3, 1.5, "PLAN3", 101.5))
        val routing = idle.transaction(TransactionState.RoutingAwaitingInstallmentSelection(42L, options))
        assertEquals(routing, routing.reader(ReaderJobState.Reader.Error(WeldaRiaError("late"))))
        val processing = routing.transaction(TransactionState.ProcessingMessage("Sending", null))
        assertEquals(ReaderUiPhase.Processing, processing.phase)
        assertEquals(42L, processing.routingExecuteDeadlineEpochMs)
        assertNull(processing.installmentOptions)
        assertEquals(ReaderUiPhase.Idle, processing.transaction(TransactionState.Idle).phase)
        assertEquals(ReaderUiPhase.Reading, idle.reader(ReaderJobState.Reader.Reading).transaction(TransactionState.Idle).phase)
    }

    @Test
    fun promptsAndPaymentNetwork() {
        Localizer.setLanguage(Country.SA)
        val prompt = TransactionUiMessage("أدخل البطاقة", " Please insert card", "")
        val insert = machine.onTransactionUiMessage(idle, prompt)
        assertEquals(" Please insert card" to "أدخل البطاقة", insert.readerPromptEn to insert.readerPromptAr)
        assertEquals(idle, machine.onTransactionUiMessage(idle, TransactionUiMessage("", "PROCESSING", "")))
        val pin = idle.reader(ReaderJobState.Pin.Entering)
        assertEquals(pin, machine.onTransactionUiMessage(pin, prompt))
        Localizer.setLanguage(Country.USA)
        assertNull(machine.onTransactionUiMessage(idle, TransactionUiMessage("أدخل البطاقة", "INSERT CARD", "")).readerPromptAr)

        val visa = machine.onPaymentNetwork(idle, " a0-00 00 00 03 ")
        assertEquals("A000000003", visa.paymentNetworkRid)
        assertEquals(visa, machine.onPaymentNetwork(visa, " -- "))
    }

    @Test
    fun qrSessionDropsStaleIdsAndKeepsItsResult() {
        QrUiStateManager.startSession("old")
        QrUiStateManager.startSession("new")
        QrUiStateManager.setResult("old", approved = true)
        assertEquals(QrUiStateManager.Phase.ShowingQr, QrUiStateManager.uiState.value.phase)
        QrUiStateManager.setResult("new", approved = false)
        QrUiStateManager.setWaitingForStatus("new")
        QrUiStateManager.closeSession("old")
        assertEquals(QrUiStateManager.UiState("new", QrUiStateManager.Phase.Result(false)), QrUiStateManager.uiState.value)
    }

    @Test
    fun qrResultStaysWhenAnotherCheckStarts() {
        QrUiStateManager.startSession("paid")
        QrUiStateManager.setResult("paid", approved = true)
        // What Terminal.startQrCheck does when the payment is checked again.
        QrUiStateManager.setProcessing("paid")
        assertEquals(QrUiStateManager.UiState("paid", QrUiStateManager.Phase.Result(true)), QrUiStateManager.uiState.value)
        QrUiStateManager.closeSession("paid")
    }

    @Test
    fun amountLimit() {
        assertNull(TransactionAmountLimit.validate(5_000_000))
        assertEquals(TransactionAmountLimit.ERROR_MESSAGE, TransactionAmountLimit.validate(5_000_001))
        assertEquals(TransactionAmountLimit.ERROR_MESSAGE, TransactionAmountLimit.validate(3_000_000, 2_500_000))
        assertEquals(TransactionAmountLimit.ERROR_MESSAGE, TransactionAmountLimit.validate(-1, Long.MIN_VALUE))
        assertEquals(listOf(true, false, false), listOf("5000000.01", " 5000000 ", "50,000").map(TransactionAmountLimit::isExceeded))
    }
}
