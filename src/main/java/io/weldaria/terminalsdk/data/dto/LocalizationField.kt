/*
 * Carries one text in Arabic and English, serializable and parcelable.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to empty strings, but an explicit null stays null.
 */
@Serializable
@Parcelize
data class LocalizationField(

    val arabic: String? = "",

    val english: String? = ""
) : Parcelable
