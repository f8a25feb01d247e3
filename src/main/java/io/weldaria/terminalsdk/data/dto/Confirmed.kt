/*
 * Serializable holder for one boolean confirmation flag, converted through kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Confirmed(val confirmed: Boolean)
