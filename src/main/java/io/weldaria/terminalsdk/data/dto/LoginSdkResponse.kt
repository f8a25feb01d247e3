/*
 * Decodes a login response holding two Auth values, with transactionAuth read from the JSON key
 * transaction_auth.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginSdkResponse(
    val auth: Auth,
    @SerialName("transaction_auth")
    val transactionAuth: Auth
)
