/*
 * Maps the UI params onto the library's ReadCardParamsBuilder. It copies every field except
 * paymentText, readerUIDisplayListener and enableUiDismiss, which stay on the UI side.
 */
package io.weldaria.softpos.reader_ui

import io.weldaria.softpos.library.ReadCardParams
import io.weldaria.softpos.library.ReadCardParamsBuilder

fun ReadCardUIParams.toReaderParams(): ReadCardParams {
    val builder = ReadCardParamsBuilder()
        .profileId(profileId)
        .transactionType(type)
        .amount(amount)
        .otherAmount(otherAmount)
        .currencyDefaultFractionDigits(currencyDefaultFractionDigits)
        .scheme(scheme)
        .pinPosition(pinPosition)
        .activity(activity)
        .readerJobCallBack(readerJobCallBack)
        
     // The code is passed only when one was set, because this field may be null.
     currencyNumericCode?.let {
         builder.currencyNumericCode(it)
     }
    
    return builder.build()
}
