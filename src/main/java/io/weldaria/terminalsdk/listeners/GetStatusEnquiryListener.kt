package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.failures.GetStatusEnquiryFailure

/**
 * Reports a status enquiry: the QrStatusResponse on success, GetStatusEnquiryFailure otherwise
 * (also when the server answers without a result).
 */
interface GetStatusEnquiryListener : WeldariaExceptionCallback {
    fun onGetStatusEnquiryCompleted(statusResponse: QrStatusResponse)
    fun onGetStatusEnquiryFailure(getStatusEnquiryFailure: GetStatusEnquiryFailure)
}
