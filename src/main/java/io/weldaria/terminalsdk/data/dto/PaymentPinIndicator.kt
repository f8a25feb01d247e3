/*
 * Mutable flag recording whether a PIN was entered, with no serialization annotation, unlike
 * Payload.
 */
package io.weldaria.terminalsdk.data.dto

data class PaymentPinIndicator(
    var entered: Boolean
)
