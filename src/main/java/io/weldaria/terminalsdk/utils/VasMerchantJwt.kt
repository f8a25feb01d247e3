package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.VasMerchant
import java.util.Base64
import org.json.JSONObject

/**
 * Reads the `vas_merchant` object from the payload segment (second part) of a reader token JWT,
 * with the fields `merchant_hash`, `merchant_url` and `merchant_id`.
 */
object VasMerchantJwt {

    fun decode(readerToken: String): VasMerchant? {
        // A token with no dot has no payload segment and yields null.
        val segment = readerToken.split('.').getOrNull(1) ?: return null
        val payload = runCatching {
            // Invalid base64 throws here and also yields null.
            val bytes = Base64.getUrlDecoder().decode(segment)
            String(bytes, Charsets.UTF_8)
        }.getOrElse { return null }
        val vd = runCatching { JSONObject(payload).optJSONObject("vas_merchant") }.getOrNull()
            ?: return null
        // optString gives "" for a missing key, so absent or blank fields become null.
        val merchantHash = vd.optString("merchant_hash").trim().ifEmpty { null }
        val merchantUrl = vd.optString("merchant_url").trim().ifEmpty { null }
        val merchantId = vd.optString("merchant_id").trim().ifEmpty { null }
        // The merchant hash must be exactly 64 characters long
        return if (merchantHash.isNullOrBlank() || merchantHash.length != 64) {
            null
        } else {
            // Only the hash is required; URL and id may be null.
            VasMerchant(merchantHash, merchantUrl, merchantId)
        }
    }
}
