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
        fun from(bundle: Bundle): ReaderDisplayData {
            return ReaderDisplayData(
                amount = if (bundle.containsKey("amount")) {
                    bundle.getLong("amount")
                } else {
                    null
                },
                defaultFractionDigits = if (bundle.containsKey("fraction")) {
                    bundle.getInt("fraction")
                } else {
                    null
                },
                currencyCode = bundle.getString("currency"),
                paymentType = bundle.getString("payment_type"),
                paymentTextEn = bundle.getString("payment_text_en"),
                paymentTextAr = bundle.getString("payment_text_ar"),
                schemeCodes = bundle.getStringArray("scheme_codes"),
                cardSchemeRid = bundle.getString("card_scheme_rid"),
                environment = bundle.getString("environment")
            )
        }
    }
}
