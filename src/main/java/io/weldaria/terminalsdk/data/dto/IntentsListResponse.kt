package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * DTO holding a list of intents and its pagination info.
 */
@Serializable
data class IntentsListResponse(
    val data: List<Intent>,
    val pagination: Page
)
