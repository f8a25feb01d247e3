/*
 * Keeps the connected Terminal and its TerminalConnection process-wide, and mirrors the terminal's
 * name and TID, the connecting flag and the last error into Compose state, so UI that reads them
 * recomposes when they change. setTerminal records a successful connect and clears any error,
 * while setConnectError records a failure with its time; both end the connecting phase. clear
 * drops everything except lastErrorAtMs.
 */
package com.obvoria.kwicknfc

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.TerminalConnection

object TerminalManager {
    @Volatile private var terminalInstance: Terminal? = null

    private var terminalConnection: TerminalConnection? = null
    var terminalName by mutableStateOf<String?>(null)
        private set
    var terminalTid by mutableStateOf<String?>(null)
        private set
    var isConnecting by mutableStateOf(false)
    var lastError by mutableStateOf<String?>(null)
        private set
    // Epoch-ms timestamp of the most recent connect failure.
    @Volatile var lastErrorAtMs: Long = 0L
        private set

    fun setTerminal(terminal: Terminal) {
        terminalInstance = terminal
        // The name and tid getters may throw; a failure leaves that field null instead of aborting
        // setTerminal.
        terminalName = try { terminal.name } catch (_: Exception) { null }
        terminalTid = try { terminal.tid } catch (_: Exception) { null }
        lastError = null
        isConnecting = false
    }

    fun setConnectError(message: String) { lastError = message; lastErrorAtMs = System.currentTimeMillis(); isConnecting = false }

    fun getTerminal(): Terminal? = terminalInstance

    fun setTerminalConnection(connection: TerminalConnection) {
        terminalConnection = connection
    }

    fun getTerminalConnection(): TerminalConnection? = terminalConnection

    fun clear() {
        terminalInstance = null
        terminalConnection = null
        terminalName = null
        terminalTid = null
        lastError = null
        isConnecting = false
    }
}
