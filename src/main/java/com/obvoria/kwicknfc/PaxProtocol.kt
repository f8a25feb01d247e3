package com.obvoria.kwicknfc

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToLong

object PaxProtocol {

    /**
     * Separators of the wire format: parseExtraParams splits on US, and unsupportedReply frames
     * its replies with STX, ETX and FS.
     */
    private const val US = "\u001F"
    private const val STX = "\u0002"
    private const val ETX = "\u0003"
    private const val FS = "\u001C"
    // Pen-up marker appended after every non-empty stroke in the signature data.
    private const val SIGN_SENTINEL = "0,65535"

    // Pulls the AID out of the EMV-data JSON ("key":"aid","value":"...") in the receipt data.
    private val AID_RE =
        Regex("\"key\"\\s*:\\s*\"aid\"\\s*,\\s*\"value\"\\s*:\\s*\"([0-9A-Fa-f]+)\"")

    // Response status values that mean a definite failure -> reversal Declined.
    private val REVERSE_FAILED =
        setOf("declined", "failed", "rejected", "error", "denied")

    // Intent status values that mark a cancelled/voided intent.
    private val INTENT_REVERSED = setOf("cancelled", "canceled", "reversed", "voided")

    enum class VoidOutcome { REVERSED, DECLINED, UNKNOWN }

    /**
     * Resolve a reversal reply status from the available SDK signals.
     *
     * 1. responseStatus that is a definite failure -> DECLINED.
     * 2. intentStatus cancelled/canceled/reversed/voided -> REVERSED.
     * 3. A non-blank intentCanceledAt -> REVERSED.
     * 4. intentStatus "approved" -> DECLINED.
     * 5. Otherwise UNKNOWN.
     *
     * Matching is exact on the normalized (trimmed + lowercased) status.
     */
    fun voidOutcome(
        responseStatus: String?,
        intentStatus: String?,
        intentCanceledAt: String?,
    ): VoidOutcome {
        val resp = responseStatus?.trim()?.lowercase()
        // The order of checks matters. A failed response status wins even when the intent says
        // cancelled. A null status is never in the set, so it falls through.
        if (resp in REVERSE_FAILED) return VoidOutcome.DECLINED
        val intent = intentStatus?.trim()?.lowercase()
        if (intent in INTENT_REVERSED) return VoidOutcome.REVERSED
        // This is checked before the "approved" rule, so an approved intent that carries a cancel
        // timestamp still counts as REVERSED.
        if (!intentCanceledAt.isNullOrBlank()) return VoidOutcome.REVERSED
        if (intent == "approved") return VoidOutcome.DECLINED
        return VoidOutcome.UNKNOWN
    }

    /** Parse the gateway's extraParams (US-separated, "key=value" pairs) into a map. Control
     * characters are removed from the key, and the value is cut at its first control character. */
    fun parseExtraParams(rawField: String): Map<String, String> {
        if (rawField.isEmpty()) return emptyMap()
        val map = mutableMapOf<String, String>()
        for (part in rawField.split(US)) {
            val eq = part.indexOf('=')
            // eq > 0 drops parts with no '=' and parts with an empty key such as "=1". A later
            // duplicate key overwrites an earlier one.
            if (eq > 0) {
                val key = part.substring(0, eq).filterNot { it.isISOControl() }.trim()
                val value = part.substring(eq + 1).takeWhile { !it.isISOControl() }.trim()
                if (key.isNotEmpty()) map[key] = value
            }
        }
        return map
    }

    /** True when the gateway asked for a tip prompt (TIPREQ=1). */
    fun isTipRequested(params: Map<String, String>): Boolean = params["TIPREQ"] == "1"

    /** True when the gateway asked for the customer's signature (SIGN=1 & GETSIGN=1). */
    fun isSignRequested(params: Map<String, String>): Boolean =
        params["SIGN"] == "1" && params["GETSIGN"] == "1"

    /** Percentage tip in cents from a base in cents, rounded half-up. */
    fun computeTipCents(baseCents: Long, percent: Int): Long =
        (baseCents * percent / 100.0).roundToLong()

    /**
     * Encode drawn strokes to the platform signature format: "x,y^" per point, "0,65535^" after
     * each stroke, terminated by '~'. Returns "" when there is no actual drawing.
     */
    fun encodeSignature(strokes: List<List<Pair<Int, Int>>>): String {
        val sb = StringBuilder()
        for (stroke in strokes) {
            // Skipping empty strokes keeps a lone pen-up marker out of the output. Example:
            // [[(1,2)], []] gives "1,2^0,65535^~".
            if (stroke.isEmpty()) continue
            for ((x, y) in stroke) {
                sb.append(x).append(',').append(y).append('^')
            }
            sb.append(SIGN_SENTINEL).append('^')
        }
        return if (sb.isEmpty()) "" else sb.append('~').toString()
    }

    /**
     * SIGNSTATUS/SIGNDATA fields (US-separated), only when a signature was requested.
     * SIGNSTATUS 1=captured/0=skipped, SIGNDATA=coords or empty.
     */
    fun buildSignatureParams(signRequested: Boolean, signData: String?): String {
        if (!signRequested) return ""
        // An empty string counts as skipped, giving SIGNSTATUS=0 with an empty SIGNDATA.
        val captured = !signData.isNullOrEmpty()
        return "SIGNSTATUS=${if (captured) "1" else "0"}${US}SIGNDATA=${if (captured) signData else ""}"
    }

    /**
     * Reply for a command that is not supported. R02 gets a FS-separated "NOT FOUND" header
     * frame; any other command gets an empty STX+ETX frame.
     */
    fun unsupportedReply(cmd: String): String {
        if (cmd == "R02") {
            val header = listOf("1.28", "R03", "1.37", "100023", "NOT FOUND").joinToString(FS)
            return STX + header + FS
        }
        return STX + ETX
    }

    /** Map a card to the cardType digit: 1=Visa 2=Mastercard 3=AmEx 4=Discover. Prefers the AID
     * from the receipt data, then the brand code, then the BIN from the PAN. */
    fun cardType(brandCode: String, receiptData: String, pan: String): String {
        // 1) Scheme from the AID.
        val aid = AID_RE.find(receiptData)?.groupValues?.get(1)?.uppercase().orEmpty()
        when {
            aid.startsWith("A000000003") -> return "1" // Visa
            aid.startsWith("A000000004") || aid.startsWith("A000000005") -> return "2" // Mastercard
            aid.startsWith("A000000025") -> return "3" // AmEx
            aid.startsWith("A000000152") || aid.startsWith("A000000324") -> return "4" // Discover
        }
        // 2) Brand code.
        when (brandCode.uppercase()) {
            "S" -> return "3"
            "V" -> return "1"
            "M", "C" -> return "2"
            "D", "R" -> return "4"
        }
        // 3) BIN from the leading digits of the PAN.
        val bin = pan.takeWhile { it.isDigit() || it == ' ' }.filter { it.isDigit() }
        // A BIN that is too short to parse becomes -1 so it matches no range. Note that a
        // one-digit BIN "3" parses as 3, not 34.
        val d2 = bin.take(2).toIntOrNull() ?: -1
        val d3 = bin.take(3).toIntOrNull() ?: -1
        val d4 = bin.take(4).toIntOrNull() ?: -1
        // AmEx is tested first, then Discover, then Mastercard. Anything unmatched, including an
        // empty PAN, falls back to "1".
        return when {
            d2 == 34 || d2 == 37 -> "3"                                                  // AmEx 34/37
            bin.startsWith("6011") || d2 == 65 || d3 in 644..649 -> "4"                  // Discover 6011/65/644-649
            d2 in 51..55 || (bin.length >= 4 && d4 in 2221..2720) -> "2"                 // Mastercard 51-55 / 2221-2720
            else -> "1"                                                                   // Visa
        }
    }

    /** Amounts are in minor (cent) units. Dollars -> cents via Math.round (half-up). */
    fun dollarsToCents(dollars: Float): Long = Math.round(dollars.toDouble() * 100.0)

    /**
     * Exact dollars -> cents: parses the String into a BigDecimal and rounds HALF_UP to whole
     * cents, so $0.005 -> 1 cent. Returns null for blank/non-numeric input.
     */
    fun dollarsToCents(dollars: String): Long? {
        val bd = dollars.trim().toBigDecimalOrNull() ?: return null
        // Example: "12.345" becomes 1234.5, which rounds to 1235. HALF_UP rounds away from zero,
        // so "-0.005" gives -1.
        return bd.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toLong()
    }
}
