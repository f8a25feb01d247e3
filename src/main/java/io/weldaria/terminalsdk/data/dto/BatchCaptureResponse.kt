/*
 * Wraps one boolean so kotlinx.serialization can encode and decode it as an object.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class BatchCaptureResponse(val value: Boolean)
