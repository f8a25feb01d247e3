package io.weldaria.softpos.library

import android.app.Activity

/**
 * Parameters of a VAS (loyalty pass) read, made by [ReadVasParamsBuilder].
 */
data class ReadVasParams(
    val profileId: String,
    val merchantId: String,
    val merchantHash: String,
    val merchantUrl: String,
    val activity: Activity,
    val readVasCallBack: ReadVasCallBack
)
