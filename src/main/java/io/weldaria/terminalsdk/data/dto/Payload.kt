/*
 * Serializable, mutable holder for an optional JWT string; a missing field decodes to null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    var jwt: String? = null
)
