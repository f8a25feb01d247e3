/*
 * Bundles a key alias and key id into one immutable value, compared by both strings.
 */
package io.weldaria.softpos.trustsdk

data class KeyResult(
    val keyAlias: String,
    val keyId: String
)
