package io.weldaria.softpos.library

/**
 * Type of a card transaction. The names match the kernel's transaction types one to one.
 */
enum class TransactionType {
    PURCHASE,
    PURCHASE_WITH_CASHBACK,
    MANUAL_CASH,
    CASH,
    QUASI_CASH,
    REFUND,
    BALANCE_INQUIRY,
    AUTHORIZATION,
    EXTENSION_AUTHORIZATION,
    CAPTURE,
    PURCHASE_VOID,
    REFUND_VOID
}
