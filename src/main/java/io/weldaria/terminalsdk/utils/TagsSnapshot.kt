/*
 * A function object that, when invoked, returns the given helper's tagsSnapshot().
 */
package io.weldaria.terminalsdk.utils

internal class TagsSnapshot(private val receiver: CrashReportingHelper) : (() -> Map<String, String>) {
    override fun invoke(): Map<String, String> = receiver.tagsSnapshot()
}
