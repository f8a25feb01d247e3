package io.weldaria.terminalsdk.data.remote

/**
 * Shared redaction for Sentry-bound messages.
 *
 * Replaces URL query strings and the values of known sensitive keys with `<redacted>`, and
 * truncates the result to a bounded length.
 */
internal object SentryRedaction {

    private const val MAX_MESSAGE_LENGTH = 300

    // A URL up to (not including) its query string — group 1 kept, `?query` replaced wholesale.
    private val urlQueryPattern = Regex("""(https?://[^\s?]+)\?\S*""", RegexOption.IGNORE_CASE)

    // `key=value` / `Key: Value` / `key=Bearer xyz` for a fixed set of sensitive key names;
    // group 1 = `key<sep><optional bearer/basic prefix>` (kept),
    // group 2 = the value up to the next whitespace (replaced).
    private val secretPattern = Regex(
        """(?i)((?:access_token|refresh_token|authorization|token|auth|jwt|api[_-]?key|password|pan|card)"""
            + """\s*[=:]\s*(?:bearer\s+|basic\s+)?)(\S+)"""
    )

    fun redact(message: String?): String {
        if (message.isNullOrEmpty()) return ""
        var out: String = message
        out = urlQueryPattern.replace(out) { match -> "${match.groupValues[1]}?<redacted>" }
        // The key and any bearer/basic prefix are kept, e.g. "Authorization: Bearer xyz" becomes
        // "Authorization: Bearer <redacted>".
        out = secretPattern.replace(out) { match -> "${match.groupValues[1]}<redacted>" }
        if (out.length > MAX_MESSAGE_LENGTH) {
            // Truncation runs after redaction, so a cut never leaves a partly masked secret. The
            // result is at most 301 characters, counting the ellipsis.
            out = out.substring(0, MAX_MESSAGE_LENGTH) + "…"
        }
        return out
    }
}
