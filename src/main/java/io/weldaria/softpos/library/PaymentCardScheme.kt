package io.weldaria.softpos.library

/**
 * Card scheme of a read card. Its name is passed on as the payment network.
 */
enum class PaymentCardScheme {
    MADA,
    VISA,
    MASTERCARD,
    AMEX,
    TROY,
    GCCNET,
    UNIONPAY,
    DISCOVER,
    JCB,
    MAESTRO
}
