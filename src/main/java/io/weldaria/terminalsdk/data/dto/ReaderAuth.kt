/*
 * Serializable holder of an auth and a reader token, plus an optional terminal and merchant.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Terminal and merchant default to null, so input without those keys still deserializes.
 */
@Serializable
data class ReaderAuth (
	val auth: Auth,
	val reader: ReaderToken,
	val terminal: TerminalWithTID? = null,
	val merchant: AuthMerchant? = null
)
