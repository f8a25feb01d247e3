package io.weldaria.softpos.kernelsdk

import org.json.JSONException
import org.json.JSONObject

object VasKt {
    // Loads the native library that backs v() when this class is first used.
    init {
        System.loadLibrary("")
    }

    @JvmStatic
    external fun v(first: Any?, second: Any?)

    /** The decoders' cursor step, called under this name by the device decoders: it is [v]. */
    @JvmStatic
    fun advanceCursor(first: Any?, second: Any?) = v(first, second)

    /** The decoders' cursor step, called under this name by the device decoders: it is [v]. */
    @JvmStatic
    fun advance(first: Any?, second: Any?) = v(first, second)

    @JvmStatic
    @Throws(JSONException::class)
    fun getStringOrNull(j: JSONObject, s: String): String? =
        if (j.has(s) && !j.isNull(s))
            j.getString(s)
        else null
}
