package io.weldaria.softpos.kernelsdk

/**
 * Country profile of the kernel; selects the transaction-type bytes in [TransactionTypeByteRegistry].
 */
enum class KernelCountry {
    SA,
    EUR,
    USA
}
