/*
 * Divides the amount by 10 to the power of precision and formats it in US style with exactly
 * precision decimals, with null read as 0: 123456 at precision 2 gives 1,234.56.
 */
package io.weldaria.softpos.reader_ui.utils

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow

fun Long?.formatAmount(precision: Int): String {
    val amount = (this ?: 0).toDouble() / 10.0.pow(precision).toFloat()

    val numberFormat = NumberFormat.getNumberInstance(Locale.US).also {
        it.minimumFractionDigits = precision
        it.maximumFractionDigits = precision
    }
    return numberFormat.format(amount)
}
