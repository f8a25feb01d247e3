package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Country

// ═══════════════════════════════════════════════════════════════
// COUNTRY OPERATION SUPPORT — matrix of (country, operation) pairs
// ═══════════════════════════════════════════════════════════════

/**
 * Source of truth for which operations are supported in each country.
 *
 * Three layers of control:
 *
 * 1. **Default** — an operation is allowed if no rule disallows it.
 *    Empty default maps mean "permissive baseline."
 *
 * 2. **Static config** — `countriesByOperation` (Whitelist) and `operationsByCountry`
 *    (Blacklist). You can declare either per-op country whitelists or per-country
 *    op blacklists, and [isSupported] checks both.
 *
 * 3. **Runtime configuration** — (country, operation) pairs disabled via
 *    [setRuntimeUnsupportedOperations].
 *
 * Entry points:
 *   - [isSupported] — gate an invocation.
 *   - [unsupportedFor] — full unsupported set for one country.
 *   - [unsupportedMessage] — human-readable error.
 *   - [setRuntimeUnsupportedOperations] — apply a runtime configuration.
 */
object CountryOperationSupport {

    /**
     * Whitelist form: for each operation, the set of countries where it IS allowed.
     * An operation with a missing entry here means "no whitelist constraint"
     * (the operation is governed solely by [operationsByCountry] and runtime config).
     */
    private val countriesByOperation: Map<TerminalOperation, Set<Country>> = mapOf(
            TerminalOperation.PURCHASE_WITH_TOKENIZATION to setOf(Country.USA),
        TerminalOperation.REFUND_WITHOUT_TAP to setOf(Country.USA),
            TerminalOperation.QR_CANCEL to setOf(Country.TR),
        // Missing entry = no whitelist enforcement.
        )

    /**
     * Blacklist form: for each country, the set of operations that are NOT allowed.
     * Anything not listed here defaults to allowed.
     */
    private val operationsByCountry: Map<Country, Set<TerminalOperation>> = emptyMap()

    /**
     * Runtime overrides. Replaced wholesale by [setRuntimeUnsupportedOperations].
     * Read with [isSupported].
     */
    @Volatile
    private var runtimeUnsupported: Map<Country, Set<TerminalOperation>> = emptyMap()

        /**
         * Any layer can only veto; a pair absent from all three maps is supported. A whitelist
         * entry rejects every other country even if runtime config is empty, e.g. QR_CANCEL is
         * false everywhere but TR.
         */
        fun isSupported(country: Country, operation: TerminalOperation): Boolean {
            // Whitelist: if the operation is in countriesByOperation, check that
            //             *this* country is whitelisted.
            countriesByOperation[operation]?.let { allowed ->
                if (country !in allowed) return false
            }
            // Build-time country blacklist.
            if (operation in operationsByCountry[country].orEmpty()) return false
        // Runtime configuration.
            if (operation in runtimeUnsupported[country].orEmpty()) return false
            return true
        }

    /** Operations not supported in [country]. */
    fun unsupportedFor(country: Country): Set<TerminalOperation> =
            TerminalOperation.values().filterNot { isSupported(country, it) }.toSet()

    /** Replaces the runtime configuration. */
    fun setRuntimeUnsupportedOperations(
            operations: Map<Country, Set<TerminalOperation>>,
        ) {
            // The map is replaced, not merged: earlier runtime entries are dropped, and an empty
            // map re-enables everything disabled at runtime. Readers see either the old or the new
            // map.
            runtimeUnsupported = operations
        }

    /** Human-readable message explaining that [operation] is unavailable in [country]. */
    fun unsupportedMessage(country: Country, operation: TerminalOperation): String {
        val base =
            "Operation '${operation.operationName}' is not supported in ${country.name}."
        // Only the whitelist is explained; a blacklist or runtime veto yields just the base text.
        // The message is built whether or not the pair is supported.
        val whitelist = countriesByOperation[operation]
        if (!whitelist.isNullOrEmpty()) {
            // Joined with ", ", e.g. QR_CANCEL in USA ends with "It is available only in TR."
            val names = whitelist.joinToString { it.name }
            return "$base It is available only in $names."
        }
        return base
    }
}
