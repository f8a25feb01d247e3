/*
 * Defines serializable transaction response models, with bank info nested inside the property-less
 * Event class.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TransactionResponseUSA(
        private val id: String,
) {

        @Serializable
    class Event
    {

        @Serializable
        data class BankInfo(
            val id: String,
            val name: LocalizationFieldUSA,
        )

    }

}
