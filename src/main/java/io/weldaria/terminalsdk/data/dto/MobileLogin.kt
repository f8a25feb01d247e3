/*
 * Wraps a single mobile number string in a kotlinx-serializable data object.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * The encoded field name is the property name, mobile.
 */
@Serializable
data class MobileLogin(
    val mobile: String,
)
