/*
 * Logs a terminal in with JWT data and reports the result to a listener. invoke calls loginJWT on
 * the service from serverSwitcher on the IO dispatcher and wraps the outcome as an ApiResponse. On
 * error, the listener gets a LoginFailure text. On success, a fresh UUID keys the tid, name and
 * tokens stored in sharedPreferences. A Terminal is then built with that same UUID and passed to
 * onJWTLoginSuccess on the main dispatcher.
 */
package io.weldaria.terminalsdk.data.usecases

import android.app.Activity
import io.weldaria.softpos.reader_ui.ReaderCoreUI
import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.data.dto.Auth
import io.weldaria.terminalsdk.data.dto.JWTLoginData
import io.weldaria.terminalsdk.data.dto.NetworkParams
import io.weldaria.terminalsdk.data.dto.ReaderAuth
import io.weldaria.terminalsdk.data.local.TerminalSharedPreferences
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.data.remote.PosServiceApi
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.resolveError
import io.weldaria.terminalsdk.listeners.JWTLoginListener
import io.weldaria.terminalsdk.listeners.failures.JWTLoginFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class JWTLoginUseCase(
    private val serverSwitcher: ServerSwitcher<PosServiceApi>,
    private val sharedPreferences: TerminalSharedPreferences,
    private val networkParams: NetworkParams,
    private val readerCoreUI: ReaderCoreUI,
    private val activity: Activity

) {
suspend fun invoke(jwtLoginData: JWTLoginData, jwtLoginListener: JWTLoginListener){

    // Any throwable from getApiService or loginJWT is caught and turned into ApiResponse.Error, so
    // network failures reach the listener instead of the caller.
    val response: ApiResponse<ReaderAuth> = try {
        val v = withContext(Dispatchers.IO) {
            val ab = serverSwitcher.getApiService()
            ab.loginJWT(jwtLoginData)
        }
        ApiResponse.Success(v)
    } catch (ee: Throwable) {
        ApiResponse.Error(ee.resolveError())
    }


    when (response) {
        is ApiResponse.Error -> {
            runOnMainThread {
                // The message joins the English error text and the English solution text with a
                // comma, giving "error, solution".
                jwtLoginListener.onJWTLoginFailure(JWTLoginFailure.LoginFailure(
                        response.requestException.messageError.error.english +
                                ", " +
                                response.requestException.messageError.solution.english
                    ))
            }
        }

        is ApiResponse.Success -> {
            if(LoggerEnabler.enableLogs){
                Timber.d("transactionAuth =  ${response.items.terminal}")
            }
            // A new random UUID is made on every successful login, so each login's stored values
            // get their own key.
            val user_uuid = UUID.randomUUID().toString()
            sharedPreferences.apply {

                saveUUIDToTidMapping(user_uuid, response.items.terminal!!.tid)
                val name = response.items.terminal.name
                // A missing terminal name is saved as an empty string.
                sharedPreferences.saveUUIDToNameMapping(user_uuid,name?:"")
                val access_token = response.items.auth.access_token
                val refresh_token = response.items.auth.refresh_token

                val ab = Auth(access_token,refresh_token)
                // The credentials and the whole ReaderAuth are saved under the same UUID that is
                // later passed to Terminal.
                saveTerminalCredentials(ab,user_uuid)
                saveReaderToken(response.items, user_uuid)
                if(LoggerEnabler.enableLogs){
                    Timber.d("val is ${getReaderToken(user_uuid) != null}")
                }
            }

            val terminal = Terminal(
                networkParams,
                sharedPreferences,
                activity,
                user_uuid,
                readerCoreUI,
                response.items.terminal!!.tid,
                response.items.terminal.name

            )
            // Dispatchers.Main.immediate runs the callback at once if already on the main thread,
            // and otherwise dispatches it there.
            withContext(Dispatchers.Main.immediate) {


                jwtLoginListener.onJWTLoginSuccess(terminal)
            }

        }
    }

}}
