/*
 * Identifies a terminal by its id and tid, with an optional name.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Input may omit name, which then defaults to null.
 */
@Serializable
data class TerminalWithTID(
    val id: String,
    val tid: String,
    val name: String? = null
)
