/*
 * Wraps one Auth value, serialized under the JSON key "auth".
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshTransactionAuth(
    @SerialName("auth")
    val transactionAuth: Auth
)
