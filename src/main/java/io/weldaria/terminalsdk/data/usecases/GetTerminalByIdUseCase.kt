/*
 * Fetches one terminal by id from the POS service and reports the outcome to a listener. invoke
 * makes the request on the IO dispatcher and wraps the result as an ApiResponse Success or Error.
 * It then switches to the main dispatcher. On success it builds a TerminalConnection from the
 * returned terminal plus the display and reader settings held by this use case. On error it sends
 * a GeneralFailure carrying the English error and solution text. Both branches notify the listener
 * through runOnMainThread.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.terminalsdk.TerminalConnection
import io.weldaria.terminalsdk.TerminalConnectionData
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.listeners.GetTerminalByIdListener
import io.weldaria.terminalsdk.listeners.failures.GetTerminalByIdFailure
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Apart from the listener, every constructor value is passed unchanged into each
 * TerminalConnection built on success. userUUID and readerCoreUI are nullable here, but the
 * success path force-unwraps both.
 */
internal class GetTerminalByIdUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val networkParams: NetworkParams,
    private val terminalSharedPreferences: TerminalSharedPreferences,
    private val userUUID: String?,
    private val readerCoreUI: ReaderCoreUI?,
    private val uiDockPosition: UiDockPosition?,
    private val uiPresentationMode: UiPresentationMode?,
    private val supportSecondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int,
) {
    
    suspend operator fun invoke(
        id: String,
        getTerminalByIdListener: GetTerminalByIdListener,
    ) {
        // Any Throwable from getting the service or from the request is caught and turned into
        // ApiResponse.Error via resolveError, so invoke does not rethrow request failures.
        val response = try {
            val response = withContext(Dispatchers.IO) {
                // getApiService is called on each invocation, so the request goes to whichever
                // service the ServerSwitcher returns at that moment.
                serverSwitcher.getApiService().getTerminalByTid(id)
            }
            ApiResponse.Success(response)
        } catch (e: Throwable) {
            ApiResponse.Error(e.resolveError())
        }

        when (response) {
            is ApiResponse.Success -> {
                // Main.immediate skips a redispatch when the caller is already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    val terminal = response.items
                    val terminalConnection =
                        TerminalConnection(
                            TerminalConnectionData(
                                name = terminal.name ?: "",
                                tid = terminal.tid,
                                uuid = terminal.uuid,
                                busy = terminal.busy,
                                mode = terminal.mode,
                                locked = terminal.isLocked,
                                hasProfile = terminal.hasProfile,
                                merchant = terminal.merchant,
                                user_uuid = userUUID!!,
                            ),
                            serverSwitcher,
                            networkParams,
                            terminalSharedPreferences,
                            readerCoreUI!!,
                            uiDockPosition,
                            uiPresentationMode,
                            supportSecondDisplay,
                            pinPosition,
                            secondDisplayDockPosition,
                            pinDialogPosition,
                        )
                    runOnMainThread {
                        getTerminalByIdListener.onGetTerminalSuccess(terminalConnection)
                    }
                }
            }

            is ApiResponse.Error -> {
                withContext(Dispatchers.Main.immediate) {
                    runOnMainThread {
                        getTerminalByIdListener.onGetTerminalFailure(
                            GetTerminalByIdFailure.GeneralFailure("${response.requestException.messageError.error.english}, ${response.requestException.messageError.solution.english}"),
                        )
                    }
                }
            }
        }
    }
}
