/*
 * Holds every input for a card read shown with its own UI. The constructor is internal, so code
 * outside the module gets instances from ReadCardUIParamsBuilder.build.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import io.weldaria.softpos.library.PaymentCardScheme
import io.weldaria.softpos.library.PaymentText
import io.weldaria.softpos.library.ReaderJobCallBack
import io.weldaria.softpos.library.TransactionType

/**
 * paymentText is the only var, so it can be replaced after building; all other fields stay fixed.
 */
data class ReadCardUIParams internal constructor(
    internal val profileId: String,
    internal val type: TransactionType,
    internal val amount: Long,
    internal val otherAmount: Long,
    internal val currencyNumericCode: Int?,
    internal val currencyDefaultFractionDigits: Int,
    internal val scheme: PaymentCardScheme?,
    internal val activity: Activity,
    internal val pinPosition: Int,
    internal var paymentText: PaymentText?,
    internal val readerJobCallBack: ReaderJobCallBack,
    internal val readerUIDisplayListener: ReaderUIDisplayListener?,
    internal val enableUiDismiss: Boolean?,
)
