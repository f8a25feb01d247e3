/*
 * Collects card-read settings one call at a time and checks them into an immutable
 * ReadCardUIParams in build. Each setter stores its value in a private field and returns the same
 * builder, so calls chain in any order and a later call overwrites an earlier one. Nothing is
 * checked until build, which fails on the first missing required value and fills in defaults for
 * the rest.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import io.weldaria.softpos.library.PaymentCardScheme
import io.weldaria.softpos.library.PaymentText
import io.weldaria.softpos.library.ReaderJobCallBack
import io.weldaria.softpos.library.TransactionType

class ReadCardUIParamsBuilder() {
    private var _profileId: String? = null
    private var _type: TransactionType? = null
    private var _amount: Long? = null
    private var _otherAmount: Long? = null
    private var _currencyNumericCode: Int? = null
    private var _currencyDefaultFractionDigits: Int? = null
    private var _scheme: PaymentCardScheme? = null
    private var _activity: Activity? = null
    /**
     * This default is used when pinPosition is never called, and build passes it through
     * unchanged.
     */
    private var _pinPosition: Int = 80
    private var _paymentText: PaymentText? = null
    private var _enableUiDismiss: Boolean? = null
    private var _readerJobCallBack: ReaderJobCallBack? = null
    private var _readerUIDisplayListener: ReaderUIDisplayListener? = null

    fun profileId(profileId: String) = apply { _profileId = profileId }

    fun transactionType(type: TransactionType) = apply { _type = type }

    fun amount(amount: Long) = apply { _amount = amount }

    fun otherAmount(otherAmount: Long) = apply { _otherAmount = otherAmount }

    fun currencyNumericCode(currencyNumericCode: Int) = apply {
        _currencyNumericCode = currencyNumericCode
    }

    fun currencyDefaultFractionDigits(currencyDefaultFractionDigits: Int) = apply {
        _currencyDefaultFractionDigits = currencyDefaultFractionDigits
    }

    /**
     * Unlike the other setters this one accepts null, so a scheme set earlier can be cleared.
     */
    fun scheme(scheme: PaymentCardScheme?) = apply { _scheme = scheme }

    fun activity(activity: Activity) = apply { _activity = activity }

    fun pinPosition(pinPosition: Int) = apply { _pinPosition = pinPosition }

    fun paymentText(paymentText: PaymentText) = apply { _paymentText = paymentText }

    fun enableUiDismiss(enableUiDismiss: Boolean) = apply { _enableUiDismiss = enableUiDismiss }

    fun readerJobCallBack(readerJobCallBack: ReaderJobCallBack) = apply {
        _readerJobCallBack = readerJobCallBack
    }

    fun readerUIDisplayListener(readerUIDisplayListener: ReaderUIDisplayListener) = apply {
        _readerUIDisplayListener = readerUIDisplayListener
    }


    /**
     * Checks the required fields in this order: profileId, type, amount,
     * currencyDefaultFractionDigits, activity, readerJobCallBack. It throws IllegalStateException
     * for the first one that is still null, so a builder with only amount set fails on profileId.
     * The builder keeps its state, so build can be called again and gives a new params object.
     */
    fun build(): ReadCardUIParams {
        val profileId = _profileId
            ?: throw IllegalStateException("Required field 'profileId' not set.")
        val type = _type ?: throw IllegalStateException("Required field 'type' not set.")

        val amount = _amount
            ?: throw IllegalStateException("Required field 'amount' not set.")
        // otherAmount is optional and becomes 0 when it was never set.
        val otherAmount = _otherAmount ?: 0L

        val currencyDefaultFractionDigits = _currencyDefaultFractionDigits
            ?: throw IllegalStateException("Required field 'currencyDefaultFractionDigits' not set.")

        val activity = _activity
            ?: throw IllegalStateException("Required field 'activity' not set.")

        val readerJobCallBack = _readerJobCallBack
            ?: throw IllegalStateException("Required field 'callBack' not set.")

        // currencyNumericCode, scheme, paymentText, readerUIDisplayListener and enableUiDismiss
        // are optional and go in as null if they were never set.
        return ReadCardUIParams(
            profileId = profileId,
            type = type,
            amount = amount,
            otherAmount = otherAmount,
            currencyNumericCode = _currencyNumericCode,
            currencyDefaultFractionDigits = currencyDefaultFractionDigits,
            scheme = _scheme,
            activity = activity,
            pinPosition = _pinPosition,
            paymentText = _paymentText,
            readerJobCallBack = readerJobCallBack,
            readerUIDisplayListener = _readerUIDisplayListener,
            enableUiDismiss = _enableUiDismiss,
        )
    }

}
