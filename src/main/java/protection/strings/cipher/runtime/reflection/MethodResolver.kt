package protection.strings.cipher.runtime.reflection

/**
 * Reflective method resolver of the hidden-string code (cache lookups and resolution by encoded
 * name). The resolver is not in the tree: every call stops here.
 */
internal object MethodResolver {

    @JvmStatic
    fun cachedMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun lookupMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")
}
