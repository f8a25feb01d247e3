/*
 * Adapts a ProvisionCallBack into a function that forwards each WeldaRiaError to onFailure.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

internal class PersistProvisionFailure(private val provisionCallBack: ProvisionCallBack) :
    (WeldaRiaError) -> Unit {
    override fun invoke(e: WeldaRiaError) {
        provisionCallBack.onFailure(e)
    }
}
