/*
 * Kotlinx-serializable list response pairing a Pagination block with its GetInvoiceResponse
 * entries.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GetInvoiceListResponse(
    val pagination: Pagination,
    val data:List<GetInvoiceResponse>
)
