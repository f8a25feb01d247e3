package io.weldaria.softpos.library

import android.app.Activity

/**
 * Parameters of a PIN read, made by [ReadPinParamsBuilder]. [pinPosition] is an Android gravity;
 * [pinDisplayId] names the display the PIN pad is shown on (null: the activity's own).
 */
data class ReadPinParams(
    val profileId: String,
    val activity: Activity,
    val pinDisplayId: Int?,
    val pinPosition: Int,
    val readerEnvelope: ReaderEnvelope,
    val pinJobCallBack: PinJobCallBack
)
