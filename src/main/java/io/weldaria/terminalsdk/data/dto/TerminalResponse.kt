package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One terminal of the logged-in user, as listed by the POS API. Only tid and uuid are required.
 */
@Serializable
data class TerminalResponse(
    val uuid: String,
    val tid: String,
    val name: String? = null,
    val busy: Boolean? = null,
    val mode: String? = null,
    @SerialName("is_locked")
    val isLocked: Boolean? = null,
    @SerialName("has_profile")
    val hasProfile: Boolean? = null,
    val merchant: AuthMerchant? = null,
    val client: LanguageContent? = null,
)
