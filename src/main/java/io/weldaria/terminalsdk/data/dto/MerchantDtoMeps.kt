/*
 * Declares a serializable merchant record whose name and address are LangTextDto values and whose
 * bank details reuse TransactionResponseUSA.Event.BankInfo.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only vatRegistrationNo is renamed, to the JSON key vat_registration_number; none of the
 * properties has a default, so decoding fails if any key is missing.
 */
@Serializable
data class MerchantDtoMeps(

    val id: String,
    val name: LangTextDto,
    val address: LangTextDto,
    @SerialName("vat_registration_number")
    val vatRegistrationNo: String,
    val phone: String,
    val mcc: String,
    val bank: TransactionResponseUSA.Event.BankInfo

)
