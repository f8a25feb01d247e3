/*
 * Case-sensitive startsWith test, identical in behaviour to PrefixFilter.
 */
package io.weldaria.softpos.trustsdk.obf.keys

class PrefixMatcher(private val prefix: String) : Function1<String, Boolean> {
    override fun invoke(p1: String): Boolean {
        return p1.startsWith(prefix)
    }
}
