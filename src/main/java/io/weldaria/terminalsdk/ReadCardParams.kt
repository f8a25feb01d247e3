/*
 * Holds the inputs for a card read as a sealed class with two variants. Both share amount,
 * transaction type, currency, PIN position, profile and scheme, and only UI also carries a
 * PaymentText.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PaymentCardScheme
import io.weldaria.softpos.library.PaymentText
import io.weldaria.softpos.library.TransactionType

sealed class ReadCardParams {

    abstract val amount: Long
    abstract val transactionType: TransactionType
    abstract val currencyDefaultFractionDigits: Int
    abstract val currencyNumericCode: Int
    abstract val pinPosition: Int
    abstract val profileId: String
    abstract val scheme: PaymentCardScheme

    /**
     * Variant that adds paymentText, so its data-class equality and copy cover eight properties.
     */
    data class UI(
        override val amount: Long,
        override val transactionType: TransactionType,
        override val currencyDefaultFractionDigits: Int,
        val paymentText: PaymentText,
        override val currencyNumericCode: Int,
        override val pinPosition: Int,
        override val profileId: String,
        override val scheme: PaymentCardScheme
    ) : ReadCardParams()

    /**
     * Has the same fields as UI minus paymentText. Because the class is sealed, a when over
     * ReadCardParams is exhaustive with just UI and Core branches.
     */
    data class Core(
        override val amount: Long,
        override val transactionType: TransactionType,
        override val currencyDefaultFractionDigits: Int,
        override val currencyNumericCode: Int,
        override val pinPosition: Int,
        override val profileId: String,
        override val scheme: PaymentCardScheme
    ) : ReadCardParams()
}
