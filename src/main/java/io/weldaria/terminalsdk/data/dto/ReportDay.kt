/*
 * Carries one report day's date and mutable total as strings, serializable and parcelable for
 * Android.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class ReportDay(
    val date: String, var total: String
) : Parcelable
