package io.weldaria.softpos.reader.obf.resolver

/**
 * Reflective method resolver of the hidden-string code (cache lookups and resolution by encoded
 * name). The resolver is not in the tree: every call stops here.
 */
internal object MethodResolver {

    @JvmStatic
    fun getCached(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolve(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolveClass(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")

    @JvmStatic
    fun resolveMethod(vararg args: Any?): Any? = throw UnsupportedOperationException("hidden decoder not in the tree")
}
