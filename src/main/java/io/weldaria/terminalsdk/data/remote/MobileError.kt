/*
 * Serializable holder for an optional list of strings under the "mobile" key.
 */
package io.weldaria.terminalsdk.data.remote

import kotlinx.serialization.Serializable

/**
 * A missing "mobile" key decodes to null through the default.
 */
@Serializable
data class MobileError(val mobile: List<String>? = null)
