/*
 * Formats a map entry as "key=value", so a null value gives "key=null".
 */
package io.weldaria.terminalsdk.utils

internal object EntryFormatter : (Map.Entry<String, Any?>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, Any?>): CharSequence = "${entry.key}=${entry.value ?: "null"}"
}
