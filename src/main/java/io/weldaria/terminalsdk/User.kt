/*
 * Holds a user's profile fields and the reader UI and network settings, and runs terminal lookups
 * on a background coroutine scope. Each lookup builds a fresh use case from the stored settings
 * and the current userUUID, then invokes it with the request arguments and a listener. Results
 * come back only through that listener, so public methods return before the request finishes.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.softpos.reader_ui.UiDockPosition
import io.weldaria.softpos.reader_ui.UiPresentationMode
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.usecases.GetTerminalByIdUseCase
import io.weldaria.terminalsdk.data.usecases.GetTerminalsUseCase
import io.weldaria.terminalsdk.listeners.GetTerminalByIdListener
import io.weldaria.terminalsdk.listeners.GetTerminalsListener
import io.weldaria.terminalsdk.utils.LoggerEnabler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class User(
    val name: String? = null,
    val email: String? = null,
    val mobile: String? = null,
    var userUUID: String? = null,
    private val readerCoreUI: ReaderCoreUI? = null,
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val networkParams: NetworkParams,
    private val terminalSharedPreferences: TerminalSharedPreferences,
    private val uiDockPosition: UiDockPosition?,
    private val uiPresentationMode: UiPresentationMode?,
    private val supportSecondDisplay: SupportSecondDisplay,
    private val pinPosition: PinPosition,
    private val secondDisplayDockPosition: UiDockPosition?,
    private val pinDialogPosition: Int
) {

    /**
     * Every launch from this scope runs on Dispatchers.IO, so callers are not blocked while a use
     * case performs its work.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * A new use case is built on each call, so userUUID is read at call time; setting it changes
     * only later requests.
     */
    private fun provideGetTerminalsUseCase() = GetTerminalsUseCase(
        serverSwitcher,
        networkParams,
        terminalSharedPreferences,
        userUUID,
        readerCoreUI,
        uiDockPosition,
        uiPresentationMode,
        supportSecondDisplay,
        pinPosition,
        secondDisplayDockPosition,
        pinDialogPosition
    )

    /**
     * Takes the same arguments in the same order as the list factory; keep both in step when the
     * settings change.
     */
    private fun provideGetTerminalByIdUseCase() = GetTerminalByIdUseCase(
        serverSwitcher,
        networkParams,
        terminalSharedPreferences,
        userUUID,
        readerCoreUI,
        uiDockPosition,
        uiPresentationMode,
        supportSecondDisplay,
        pinPosition,
        secondDisplayDockPosition,
        pinDialogPosition
    )


    /**
     * The id is logged only when LoggerEnabler.enableLogs is true, and the use case is then called
     * through its invoke operator.
     */
    fun getTerminalById(id: String, listener: GetTerminalByIdListener) {
        scope.launch {
            if (LoggerEnabler.enableLogs)
                Timber.d("inside getTerminalById: $id")
            provideGetTerminalByIdUseCase()(id, listener)
        }
    }

    /**
     * A null filter is passed on unchanged to the use case.
     */
    fun listTerminals(
        page: Int,
        pageSize: Int,
        filter: String? = null,
        listener: GetTerminalsListener
    ) {
        scope.launch {
            provideGetTerminalsUseCase()(page, pageSize, filter, listener)
        }
    }

    /**
     * Same as calling the other overload with filter set to null.
     */
    fun listTerminals(
        page: Int,
        pageSize: Int,
        listener: GetTerminalsListener
    ) {
        listTerminals(page, pageSize, null, listener)
    }

}
