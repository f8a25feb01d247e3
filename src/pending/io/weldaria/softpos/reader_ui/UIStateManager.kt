package io.weldaria.softpos.reader_ui

import io.weldaria.softpos.library.ReaderJobState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow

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
    }

    suspend fun updateReaderState(state: ReaderJobState) {
        _readerState.emit(state)
    }

    suspend fun resetReaderState() {
        updateReaderState(ReaderJobState.JobStarted)
    }

    suspend fun closeUi() {
        _closeState.send(true)
    }
}
