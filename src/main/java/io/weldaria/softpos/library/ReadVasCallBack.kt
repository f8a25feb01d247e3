/*
 * Callback receiving each VAS state change, plus any error raised.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.kernelsdk.VasState
import io.weldaria.softpos.utils.WeldaRiaError

interface ReadVasCallBack {
    fun onStateChanged(state: VasState)
    fun onError(error: WeldaRiaError)
}
