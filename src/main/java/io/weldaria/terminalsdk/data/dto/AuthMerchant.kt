/*
 * Holds a merchant's name and address, both as kotlinx-serializable LanguageContent values.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthMerchant(
    val name: LanguageContent,
    val address: LanguageContent
)
