/*
 * Holds a current page number, serializable with kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * With no SerialName, the key is literally current_page.
 */
@Serializable
data class Page(
    val current_page: Int,
)
