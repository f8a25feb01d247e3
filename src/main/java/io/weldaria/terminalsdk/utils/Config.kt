/*
 * Reads a debug flag from a properties resource bundled with the app. The companion loads that
 * resource once and caches it in static state shared by every instance. Each constructor calls
 * initialize before reading the flag, so the properties are always loaded first.
 */
package io.weldaria.terminalsdk.utils

import android.content.Context
import io.weldaria.weldaria.testing.R
import java.util.Properties

internal class Config(context: Context) {

    private val bind: Boolean

    companion object {
        private lateinit var properties: Properties
        private var initialized: Boolean = false

        fun initialize(context: Context) {
            // Later calls skip loading, so the resource is read only once however many contexts
            // are passed in.
            if (!initialized) {
                val loaded = Properties()
                context.resources.openRawResource(R.raw.configuration).use { resource ->
                    loaded.load(resource)
                }
                properties = loaded
                initialized = true
            }
        }
    }

    init {
        initialize(context)
        // A missing key or any value other than "true" (case ignored) gives false.
        bind = properties.getProperty("debug")?.toBoolean() ?: false

    }

    val isDebugMode: Boolean
        get() = bind
}
