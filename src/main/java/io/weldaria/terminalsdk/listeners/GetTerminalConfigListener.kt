package io.weldaria.terminalsdk.listeners

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * Reports a failed terminal configuration request as a WeldaRiaError.
 */
interface GetTerminalConfigListener : WeldariaExceptionCallback {
    fun onGetTerminalConfigFailure(error: WeldaRiaError)
}
