package io.weldaria.terminalsdk.listeners

import io.weldaria.softpos.utils.WeldaRiaError

/**
 * Logout outcome callbacks; only the failure path receives a WeldaRiaError with details.
 */
interface LogoutListener : WeldariaExceptionCallback {
    fun onLogoutSuccess()
    fun onLogoutFailure(error: WeldaRiaError)
}
