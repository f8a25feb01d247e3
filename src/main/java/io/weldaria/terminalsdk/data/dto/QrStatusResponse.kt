package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * State of a QR payment, refund or void as the server reports it. The raw status text is kept as
 * sent; [status] maps it onto the states the SDK acts on.
 */
@Serializable
data class QrStatusResponse(
    val id: String? = null,
    @SerialName("status")
    val statusRaw: String? = null,
    val message: String? = null,
    @SerialName("transaction_id")
    val transactionId: String? = null,
    val amount: String? = null,
    @SerialName("qr_code")
    val qrCode: String? = null,
) {
    val status: Status
        get() = Status.from(statusRaw)

    enum class Status {
        ENQUIRING,
        PROCESSING,
        COMPLETED,
        FAILED,
        EXPIRED,
        CANCELLED,
        UNKNOWN;

        companion object {
            /** Case-insensitive; null or any other text gives UNKNOWN. */
            fun from(raw: String?): Status =
                entries.firstOrNull { it.name.equals(raw?.trim(), ignoreCase = true) } ?: UNKNOWN
        }
    }
}
