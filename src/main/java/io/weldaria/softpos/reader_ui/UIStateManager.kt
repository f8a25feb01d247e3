package io.weldaria.softpos.reader_ui

import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.terminalsdk.data.dto.InstallmentOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object UIStateManager {
    /**
     * A state flow keeps only the latest value and skips a value equal to the current one. A new
     * collector gets the current state right away.
     */
    private val _readerState = MutableStateFlow<ReaderJobState>(ReaderJobState.JobStarted)
    val readerState: SharedFlow<ReaderJobState> = _readerState.asSharedFlow()

    /**
     * A conflated channel never suspends on send. Repeated close requests collapse into one, and
     * each request reaches only one collector.
     */
    private val _closeState = Channel<Boolean>(Channel.CONFLATED)
    val closeState: Flow<Boolean> = _closeState.receiveAsFlow()

    val transactionState = MutableStateFlow<TransactionState>(TransactionState.Idle)

    sealed class TransactionState {
        object Idle : TransactionState()
        object Success : TransactionState()
        object Processing : TransactionState()
        object Pin : TransactionState()
        data class Error(val t: Throwable) : TransactionState()
        data class DccSelection(val data: DccUiData) : TransactionState()
        data class ProcessingMessage(val messageEn: String?, val messageAr: String?) : TransactionState()
        data class RoutingAwaitingExecute(val deadlineEpochMs: Long?) : TransactionState()
        data class RoutingAwaitingInstallmentSelection(
            val deadlineEpochMs: Long?,
            val options: List<InstallmentOption>
        ) : TransactionState()
    }

    /**
     * The installment the user picked, or Cancelled. One slot of buffer lets the dialog emit with
     * tryEmit while the waiting side is collecting.
     */
    val installmentSelection = MutableSharedFlow<InstallmentSelectionEvent>(extraBufferCapacity = 1)

    sealed class InstallmentSelectionEvent {
        data class Selected(val installmentCount: Int) : InstallmentSelectionEvent()
        object Cancelled : InstallmentSelectionEvent()
    }

    /**
     * Signals that the processing countdown starts again, for example after PIN entry.
     */
    private val _timerReset = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val timerReset: SharedFlow<Unit> = _timerReset.asSharedFlow()

    fun resetTimer() {
        _timerReset.tryEmit(Unit)
    }

    /**
     * The reader screen state that ReaderUiStateMachine derives from every reader state and every
     * transaction state.
     */
    private val stateMachine = ReaderUiStateMachine()
    private val _uiState = MutableStateFlow(ReaderUiState(null, ReaderUiPhase.Idle))
    val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    init {
        // transactionState is set directly by its callers, so its changes are followed here.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            transactionState.collect { state ->
                _uiState.update { stateMachine.onTransactionState(it, state) }
            }
        }
    }

    suspend fun updateReaderState(state: ReaderJobState) {
        _readerState.emit(state)
        _uiState.update { stateMachine.onReaderState(it, state) }
    }

    suspend fun resetReaderState() {
        // A new reader screen starts from a fresh derived state as well.
        _uiState.value = ReaderUiState(null, ReaderUiPhase.Idle)
        updateReaderState(ReaderJobState.JobStarted)
    }

    suspend fun closeUi() {
        _closeState.send(true)
    }
}
