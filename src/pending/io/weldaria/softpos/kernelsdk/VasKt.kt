@file:JvmName("VasKt")

package io.weldaria.softpos.kernelsdk

import org.json.JSONException
import org.json.JSONObject

// Loads the native library that backs v() when this file's class is first used.
private val nativeLibrary: Unit = System.loadLibrary("")

external fun v(first: Any?, second: Any?)

@Throws(JSONException::class)
fun getStringOrNull(j: JSONObject, s: String): String? =
    if (j.has(s) && !j.isNull(s))
        j.getString(s)
    else null
