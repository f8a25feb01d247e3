/*
 * Receives key creation results: a list of keys, or a TrustError.
 */
package io.weldaria.softpos.trustsdk

interface CreateKeyCallBack {

    fun onSuccess(keys: List<KeyResult>)
    fun onFailure(error: TrustError)
}
