/*
 * Holds nullable attestation fields: version, lock state, boot state and label, enforced count,
 * pass flag.
 */
package io.weldaria.softpos.trustsdk

internal data class ParsedAttestation(
    val attestationVersion: kotlin.Int?,
    val deviceLocked: kotlin.Boolean?,
    val verifiedBootState: kotlin.Int?,
    val verifiedBootStateLabel: kotlin.String?,
    val teeEnforcedCount: kotlin.Int?,
    val passed: kotlin.Boolean?
)
