/*
 * Bundles a wrapper key alias with a key alias; equality compares both.
 */
package io.weldaria.softpos.trustsdk

data class KeyRequest(val wrapperKeyAlias: String, val keyAlias: String)
