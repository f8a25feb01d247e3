/*
 * Serializable record of a terminal profile: identifiers, display messages, untyped EMV JSON, and
 * an optional bin list.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * When bins is missing from the JSON it becomes an empty list, but an explicit null stays null.
 */
@Serializable
data class TerminalProfileDetails(

    val tid: String,

    val uuid: String,

    val display_messages: DisplayMessages,

    val emv                 : JsonObject,

    val bins: ArrayList<Bin>? = ArrayList()
)
