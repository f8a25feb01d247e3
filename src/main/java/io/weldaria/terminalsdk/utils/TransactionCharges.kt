/*
 * TransactionCharges works out the tax on an amount from a scaled percentage and adds it to
 * surcharge and other amounts to give the total charged.
 */
package io.weldaria.terminalsdk.utils

// Tax percentages are stored as percent * 100; 10000 represents 100.00%.
internal const val TAX_PERCENTAGE_SCALE = 10_000L

internal fun taxAmountOf(amount: Long, scaledTaxPercentage: Long?): Long {
    val percentage = scaledTaxPercentage ?: return 0L
    if (percentage <= 0L || amount <= 0L) {
        return 0L
    }

    // Rounds half up. For example, 1001 at 15.00% (1500) gives (1,501,500 + 5,000) / 10,000 = 150.
    return (amount * percentage + TAX_PERCENTAGE_SCALE / 2) / TAX_PERCENTAGE_SCALE
}

/**
 * Tax is taken on the base amount only, not on the surcharge or the other amount.
 */
internal fun chargedAmountOf(
    amount: Long,
    surchargeAmount: Long? = null,
    scaledTaxPercentage: Long? = null,
    otherAmount: Long? = null,
): Long = amount + (surchargeAmount ?: 0L) + taxAmountOf(amount, scaledTaxPercentage) + (otherAmount ?: 0L)
