/*
 * Holds nullable lock state, boot state, boot-state label and pass result.
 */
package io.weldaria.softpos.trustsdk

internal data class RootOfTrustResult(
    val deviceLocked: kotlin.Boolean?,
    val verifiedBootState: kotlin.Int?,
    val verifiedBootStateLabel: kotlin.String?,
    val passed: kotlin.Boolean?
)
