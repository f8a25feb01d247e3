/*
 * Lets a String-to-StatusRecord function stand in for TrustSDKDelegate.statusOf, forwarding each
 * type string to the receiver given at construction.
 */
package io.weldaria.softpos.trustsdk

internal class StatusLookup(private val receiver: TrustSDKDelegate) : (kotlin.String) -> io.weldaria.softpos.trustsdk.obf.status.StatusRecord {

    override fun invoke(p1: kotlin.String): io.weldaria.softpos.trustsdk.obf.status.StatusRecord {
        return lookupStatus(p1)
    }

    fun lookupStatus(type: kotlin.String): io.weldaria.softpos.trustsdk.obf.status.StatusRecord {
        return receiver.statusOf(type)
    }
}
