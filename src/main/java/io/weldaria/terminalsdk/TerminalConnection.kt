package io.weldaria.terminalsdk

import android.app.Activity
import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.usecases.ConnectToTerminalUseCase
import io.weldaria.terminalsdk.listeners.ConnectTerminalListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One terminal of a user's list, ready to be connected. [connect] provisions the reader, exchanges
 * its device token for the terminal's credentials and hands a [Terminal] to the listener.
 */
class TerminalConnection internal constructor(
    private val terminalConnectionData: TerminalConnectionData,
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val networkParams: NetworkParams,
    private val terminalSharedPreferences: TerminalSharedPreferences,
    private val readerCoreUI: ReaderCoreUI,
    private val uiDockPosition: UiDockPosition?,
    private val uiPresentationMode: UiPresentationMode?,
    private val supportSecondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int,
) {

    /**
     * Like User's requests, the connection runs on the IO dispatcher and its result arrives only
     * through the listener, on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun getTerminalConnectionData(): TerminalConnectionData = terminalConnectionData

    fun connect(activity: Activity, connectTerminalListener: ConnectTerminalListener) {
        scope.launch {
            ConnectToTerminalUseCase(
                userUUID = terminalConnectionData.userUUID,
                tid = terminalConnectionData.tid,
                name = terminalConnectionData.terminalName,
                serverSwitcher = serverSwitcher,
                terminalSharedPreferences = terminalSharedPreferences,
                networkParams = networkParams,
                readerCoreUI = readerCoreUI,
                uiDockPosition = uiDockPosition,
                uiPresentationMode = uiPresentationMode,
                supportSecondDisplay = supportSecondDisplay,
                pinPosition = pinPosition,
                secondDisplayDockPosition = secondDisplayDockPosition,
                pinDialogPosition = pinDialogPosition,
            )(activity, terminalConnectionData.tid, connectTerminalListener)
        }
    }
}
