package io.weldaria.softpos.kernelsdk

/**
 * Transaction types the kernel can run; [TransactionTypeByteRegistry] maps each to its EMV
 * transaction-type byte per [KernelCountry].
 */
enum class KernelTransactionType {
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
