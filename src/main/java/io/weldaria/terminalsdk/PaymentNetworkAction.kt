/*
 * A no-argument action whose invoke does nothing when called.
 */
package io.weldaria.terminalsdk

internal object PaymentNetworkAction : () -> Unit {
    override fun invoke() {
    }
}
