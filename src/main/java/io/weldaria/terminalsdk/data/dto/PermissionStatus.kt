/*
 * Pairs one permission name with whether that permission is granted.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The grant flag is read and written under the key "is_granted".
 */
@Serializable
data class PermissionStatus(
    val permission: String,
    @SerialName("is_granted") val isGranted: Boolean
)
