package protection.runtime.reflection.lookup

/**
 * Reflective member resolver of the hidden-string code of io.weldaria.softpos.trustsdk (cache
 * lookups by id and resolution by encoded name). The resolver is not in the tree: every call stops
 * here.
 */
internal object MemberLookup {
    @JvmStatic
    fun cached(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolveClass(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolveMember(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")
}
