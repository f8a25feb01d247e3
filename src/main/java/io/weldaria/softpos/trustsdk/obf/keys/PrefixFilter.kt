/*
 * Predicate that is true when a string starts with the stored prefix.
 */
package io.weldaria.softpos.trustsdk.obf.keys

class PrefixFilter(private val prefix: String) : Function1<String, Boolean> {
    override fun invoke(p1: String): Boolean {
        return p1.startsWith(prefix)
    }
}
