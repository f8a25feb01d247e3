package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * [Nonce] is a data class that holds a nonce value.
 *
 * This class is marked as [Serializable] for serialization with the kotlinx.serialization library.
 *
 * @property nonce The string value of the nonce.
 */
@Serializable
data class Nonce(val nonce: String)
