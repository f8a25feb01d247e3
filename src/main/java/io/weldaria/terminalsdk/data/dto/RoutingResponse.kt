/*
 * Holds a decoded routing reply, which may carry BIN details.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing bin_information key decodes to null through the default.
 */
@Serializable
data class RoutingResponse(
    @SerialName("bin_information")
    val binInformation: RoutingBin? = null,
)
