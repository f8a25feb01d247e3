/*
 * Serializable holder for an optional user and request ID, both defaulting to null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Request(
    var user: String? = null,
    var requestId: String? = null
)
