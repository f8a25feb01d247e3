/*
 * Holds the values shown on the reader's second display. They are read from an argument Bundle
 * keyed by ReaderSecondDisplayDialogFragment's ARG_ constants. Every field is nullable, so a
 * missing argument stays null rather than turning into a default.
 */
package io.weldaria.softpos.reader_ui.presentation

import android.os.Bundle

data class ReaderDisplayData(
    val amount: Long?,
    val defaultFractionDigits: Int?,
    val currencyCode: String?,
    val paymentType: String?,
    val paymentTextEn: String?,
    val paymentTextAr: String?,
    val schemeCodes: Array<String>?,
    val cardSchemeRid: String?,
    val environment: String?
) {
    companion object {
        /**
         * Builds the data from the bundle. The String and String-array getters already return null
         * for an absent key, so only the two primitive fields need an explicit check.
         */
        fun from(bundle: Bundle): ReaderDisplayData {
            return ReaderDisplayData(
                amount = if (bundle.containsKey(ReaderSecondDisplayDialogFragment.ARG_AMOUNT)) {
                    bundle.getLong(ReaderSecondDisplayDialogFragment.ARG_AMOUNT)
                } else {
                    null
                },
                defaultFractionDigits = if (bundle.containsKey(ReaderSecondDisplayDialogFragment.ARG_FRACTION)) {
                    bundle.getInt(ReaderSecondDisplayDialogFragment.ARG_FRACTION)
                } else {
                    null
                },
                currencyCode = bundle.getString(ReaderSecondDisplayDialogFragment.ARG_CURRENCY),
                paymentType = bundle.getString(ReaderSecondDisplayDialogFragment.ARG_PAYMENT_TYPE),
                paymentTextEn = bundle.getString(ReaderSecondDisplayDialogFragment.ARG_PAYMENT_TEXT_EN),
                paymentTextAr = bundle.getString(ReaderSecondDisplayDialogFragment.ARG_PAYMENT_TEXT_AR),
                schemeCodes = bundle.getStringArray(ReaderSecondDisplayDialogFragment.ARG_SCHEME_CODES),
                cardSchemeRid = bundle.getString(ReaderSecondDisplayDialogFragment.ARG_CARD_SCHEME_RID),
                environment = bundle.getString(ReaderSecondDisplayDialogFragment.ARG_ENVIRONMENT)
            )
        }
    }
}
