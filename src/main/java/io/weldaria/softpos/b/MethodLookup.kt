package io.weldaria.softpos.b

/**
 * Reflective method resolver of the hidden-string code (cache lookups and resolution by encoded
 * name). The resolver is not in the tree: every call stops here.
 */
internal object MethodLookup {

    @JvmStatic
    fun cachedMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun findCached(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun findClass(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun findMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun getCached(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun lookupClass(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun lookupMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolve(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolveClass(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolveMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")
}
