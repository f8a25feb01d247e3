/*
 * Reads the named static field of io.sentry.SentryLevel by reflection, and throws if that class or
 * field is missing.
 */
package io.weldaria.softpos.kernelsdk

internal object SentryLevelLookup {
    fun findLevel(name: String): Any? =
        Class.forName("io.sentry.SentryLevel").getField(name).get(null)
}
