/*
 * Handles the SDK's email OTP verification result. On success it resets the OTP form and stores
 * the user's UUID and profile through UserSessionManager. It then publishes the UUID to Compose
 * state and, when NFC is available, asks MainActivity to connect the terminal. On failure it maps
 * the failure's text to a user-facing message.
 */
package com.obvoria.kwicknfc

import android.content.ContentValues.TAG
import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import io.weldaria.terminalsdk.User
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import io.weldaria.terminalsdk.listeners.failures.VerifyEmailFailure

class VerifyEmailCallback(
    private val context: Context,
    private val nfcStatus: NFCManager.NFCStatus?,
    private val isVerifyingOtp: MutableState<Boolean>,
    private val showOtpInput: MutableState<Boolean>,
    private val otpCode: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val savedUserUUID: MutableState<String?>
) : VerifyEmailListener {

    override fun onVerifyEmailSuccess(user: User) {
        Log.d(TAG, "onVerifyEmailSuccess (${user.name}), UUID: ${user.userUUID}")
        isVerifyingOtp.value = false
        showOtpInput.value = false
        otpCode.value = ""
        // errorMessage also serves as the status line, so success is reported through the same
        // field that failures use.
        errorMessage.value = "Verification Success!"

        val uuid = user.userUUID
        UserSessionManager.saveUserUUID(context, uuid)
        UserSessionManager.saveUserInfo(context, user.email, user.name)
        savedUserUUID.value = uuid

        // Connect to terminal after successful login
        if (nfcStatus?.isAvailable == true && uuid != null) {
            Log.d(TAG, "User logged in successfully, connecting terminal")
            (context as? MainActivity)?.let { activity ->
                activity.connectTerminalOnStartup(uuid)
            }
        }
    }

    override fun onVerifyEmailFailure(verifyEmailFailure: VerifyEmailFailure) {
        Log.e(TAG, "onVerifyEmailFailure: $verifyEmailFailure")
        isVerifyingOtp.value = false

        // Takes the text after "message=" up to the first comma, else the first ")", else the end;
        // "VerifyEmailFailure(message=Invalid code)" gives "Invalid code".
        val message = verifyEmailFailure.toString().let {
            val start = it.indexOf("message=")
            if (start != -1) {
                val sub = it.substring(start + 8)
                val end = when {
                    sub.indexOf(",") != -1 -> sub.indexOf(",")
                    sub.indexOf(")") != -1 -> sub.indexOf(")")
                    else -> sub.length
                }
                sub.substring(0, end).trim()
            } else it
        }

        // The first matching keyword wins, so text containing both "Invalid" and "Expired" is
        // reported as invalid; the raw message is shown only when the failure text had a
        // "message=" field.
        errorMessage.value = when {
            message.contains("Invalid", ignoreCase = true) ->
                "Invalid OTP code. Please check and try again."

            message.contains("Expired", ignoreCase = true) ->
                "OTP has expired. Please request a new code."

            message.contains("Network", ignoreCase = true) ->
                "Network error. Please check your connection."

            message.contains("already verified", ignoreCase = true) -> {
                "This email is already verified. Please proceed to login."
            }

            message.contains("not found", ignoreCase = true) -> {
                "OTP session not found. Please request a new code."
            }

            "message=" in verifyEmailFailure.toString() -> {
                "OTP Verification Failed: $message"
            }

            else -> "OTP Verification Failed. Please try again."
        }
    }
}
