/*
 * Callbacks for JWT login: success delivers the logged-in Terminal, and failure delivers a
 * JWTLoginFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.Terminal
import io.weldaria.terminalsdk.listeners.failures.JWTLoginFailure

interface JWTLoginListener : WeldariaExceptionCallback {
    fun onJWTLoginSuccess(terminal: Terminal)
    fun onJWTLoginFailure(jwtLoginFailure: JWTLoginFailure)
}
