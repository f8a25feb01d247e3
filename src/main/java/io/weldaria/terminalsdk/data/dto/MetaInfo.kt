/*
 * Holds one serializable key/value pair; either part may be null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Default values let decoding accept input that omits either field.
 */
@Serializable
data class MetaInfo(
     val key: String? = null,
     val value: String? = null
)
