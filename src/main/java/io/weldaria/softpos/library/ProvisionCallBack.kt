/*
 * Callback reporting provisioning: a device token on success, otherwise an error.
 */
package io.weldaria.softpos.library

import io.weldaria.softpos.utils.WeldaRiaError

interface ProvisionCallBack {

    fun onSuccess(
        deviceToken: String
    )
    fun onFailure(error: WeldaRiaError)
}
