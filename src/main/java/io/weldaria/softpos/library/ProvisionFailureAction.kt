/*
 * Captures one error and reports it to whichever ProvisionCallBack it receives.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

internal class ProvisionFailureAction(private val error: WeldaRiaError) : (ProvisionCallBack) -> Unit {
    override fun invoke(cb: ProvisionCallBack) {
        cb.onFailure(error)
    }
}
