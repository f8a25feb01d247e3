/*
 * Pairs a nullable command string with its response, serializable and parcelable, both defaulting
 * to null.
 */
package io.weldaria.terminalsdk.data.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Positional construction takes response first, then command.
 */
@Serializable
@Parcelize
data class Apdu(
    var response: String? = null,
    var command: String? = null
) : Parcelable
