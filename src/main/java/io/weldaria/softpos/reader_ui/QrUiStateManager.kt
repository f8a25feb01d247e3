package io.weldaria.softpos.reader_ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds one process-wide UI state with only one QR session active at a time, and updates carrying
 * any other id are dropped.
 */
object QrUiStateManager {
  // Processing status for more granular UI feedback
  enum class ProcessingStatus {
    ENQUIRING,
    PROCESSING,
    RETRYING
  }
  
  // Internal state machine - explicit phases
  sealed class Phase {
    object ShowingQr : Phase()           // QR code is displayed
    object WaitingForStatus : Phase()    // Waiting for transaction status
    object Processing : Phase()          // Processing payment/transaction
    data class Result(val approved: Boolean) : Phase()  // Payment completed with result
  }

  data class UiState(
    val sessionId: String?,
    val phase: Phase,
    val processingStatus: ProcessingStatus? = null  // Used during Processing and WaitingForStatus phases
  )

  private val _uiState = MutableStateFlow(UiState(null, Phase.ShowingQr, null))
  val uiState: StateFlow<UiState> = _uiState.asStateFlow()

  private var activeSessionId: String? = null
  private var isClosed: Boolean = false
  private val lock = Any()

  /**
   * Replaces any active session without closing it, so later calls for the previous id become
   * no-ops.
   */
  fun startSession(sessionId: String) {
    synchronized(lock) {
      activeSessionId = sessionId
      isClosed = false
      _uiState.value = UiState(sessionId, Phase.ShowingQr, null)
    }
  }

  fun closeSession(sessionId: String) {
    synchronized(lock) {
      // A close for a stale or unknown id is ignored so it cannot wipe the current session.
      if (activeSessionId != sessionId) return
      isClosed = true
      activeSessionId = null
      // Resets to the initial state with no session.
      _uiState.value = UiState(null, Phase.ShowingQr, null)
    }
  }

  fun setWaitingForStatus(sessionId: String) {
    synchronized(lock) {
      if (activeSessionId != sessionId || isClosed) return
      val current = _uiState.value
      // The emitted state must also belong to this id, not just the active-session field.
      if (current.sessionId != sessionId) return
      // Don't transition from Result to any other phase - Result is terminal
      if (current.phase is Phase.Result) return
      
      // Entering the wait clears any earlier processing status.
      _uiState.value = UiState(sessionId, Phase.WaitingForStatus, null)
    }
  }

  fun setProcessing(sessionId: String, status: ProcessingStatus? = null) {
    synchronized(lock) {
      if (activeSessionId != sessionId || isClosed) return
      // Don't transition from Result to any other phase - Result is terminal
      if (_uiState.value.phase is Phase.Result) return
      _uiState.value = UiState(sessionId, Phase.Processing, status)
    }
  }

  fun updateProcessingStatus(sessionId: String, status: ProcessingStatus) {
    synchronized(lock) {
      if (activeSessionId != sessionId || isClosed) return
      val current = _uiState.value
      if (current.sessionId != sessionId) return
      // Allow status updates during Processing or WaitingForStatus phase
      if (current.phase !is Phase.Processing && current.phase !is Phase.WaitingForStatus) return
      if (current.processingStatus != status) {
        // Session and phase are kept and only the status changes.
        _uiState.value = current.copy(processingStatus = status)
      }
    }
  }

  fun setResult(sessionId: String, approved: Boolean) {
    synchronized(lock) {
      if (activeSessionId != sessionId || isClosed) return
      _uiState.value = UiState(sessionId, Phase.Result(approved), null)
    }
  }
}
