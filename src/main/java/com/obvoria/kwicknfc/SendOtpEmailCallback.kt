/*
 * Turns the SDK's OTP email send result into Compose state. Success reveals the OTP input and
 * clears any error. Failure shows a message taken from the failure's text. Both paths clear the
 * sending flag so the UI can send again.
 */
package com.obvoria.kwicknfc

import android.content.ContentValues.TAG
import android.util.Log
import androidx.compose.runtime.MutableState
import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.OtpResponse
import io.weldaria.terminalsdk.listeners.SendOTPEmailListener
import io.weldaria.terminalsdk.listeners.failures.OTPEmailFailure

class SendOtpEmailCallback(
    private val showOtpInput: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val isSendingOtp: MutableState<Boolean>,
    private val emailLogin: EmailLogin
) : SendOTPEmailListener {

    override fun onSendOTPEmailSuccess(otpResponse: OtpResponse) {
        Log.d(TAG, "onSendOTPEmailSuccess ($otpResponse)")
        showOtpInput.value = true
        errorMessage.value = null
        isSendingOtp.value = false
    }

    override fun onSendOTPEmailFailure(otpEmailFailure: OTPEmailFailure) {
        Log.d(TAG, "onSendOTPEmailFailure ($otpEmailFailure)")
        isSendingOtp.value = false

        // Keeps the text after "message=" up to the first comma, trimmed;
        // "OTPEmailFailure(message=Bad email, code=4)" gives "Bad email", and without "message="
        // the whole string is used.
        val message = otpEmailFailure.toString().let {
            val start = it.indexOf("message=")
            if (start != -1) it.substring(start + 8).let { sub ->
                sub.substring(0, sub.indexOf(",").takeIf { i -> i != -1 } ?: sub.length).trim()
            } else it
        }

        errorMessage.value = "Failed to send OTP. $message $emailLogin"
    }
}
