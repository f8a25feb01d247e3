package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Base of the SDK listeners. A failure reported through a listener's typed callback is also handed
 * on here as a [WeldariaException]. The default body ignores it, so an integrator overrides it only
 * when it wants the exception.
 */
interface WeldariaExceptionCallback {
    fun onWeldariaException(weldaRiaException: WeldariaException) {}
}
