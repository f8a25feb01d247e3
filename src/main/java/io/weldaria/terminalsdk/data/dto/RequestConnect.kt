/*
 * Carries a connect request's fields for kotlinx.serialization; every field is nullable and
 * defaults to null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientId is renamed when serialized, to client_id; other properties keep their names.
 */
@Serializable
data class RequestConnect(
    var uuid: String? = null,
    var code: String? = null,
    @SerialName("client_id") var clientId: String? = null,

    var email: String? = null,
    var model: String? = null,
    var app: String? = null,
    var timeout: Long? = null
)
