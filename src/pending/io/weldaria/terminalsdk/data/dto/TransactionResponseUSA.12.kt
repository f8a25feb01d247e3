/*
 * Nested serializable types whose innermost class holds one string key/value pair.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TransactionResponseUSA {

    @Serializable
    class Event {

        /**
         * Neither field has a default, so decoding requires both to be present and non-null.
         */
        @Serializable
        data class MetaData(
            @SerialName("key") val key: String,
            @SerialName("value") val value: String,
        )
    }
}
