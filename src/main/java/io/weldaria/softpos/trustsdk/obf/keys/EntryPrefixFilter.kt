/*
 * Predicate that is true for map entries whose key starts with the stored prefix.
 */
package io.weldaria.softpos.trustsdk.obf.keys

class EntryPrefixFilter(private val prefix: String) : Function1<Map.Entry<String, *>, Boolean> {
    override fun invoke(p1: Map.Entry<String, *>): Boolean {
        return p1.key.startsWith(prefix)
    }
}
