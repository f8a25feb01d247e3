/*
 * Callbacks for a transaction lookup: success delivers the UUID type from the dto package, not
 * java.util.UUID.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.UUID
import io.weldaria.terminalsdk.listeners.failures.LookupTransactionFailure

interface LookupTransactionListener : WeldariaExceptionCallback {
    fun onLookupTransactionSuccess(uuid : UUID)
    fun onLookupTransactionFailure(lookupTransactionFailure: LookupTransactionFailure)
}
