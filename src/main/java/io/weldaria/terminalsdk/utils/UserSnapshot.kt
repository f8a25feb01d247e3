/*
 * A function object that, when invoked, returns the given helper's userSnapshot().
 */
package io.weldaria.terminalsdk.utils

internal class UserSnapshot(private val receiver: CrashReportingHelper) : (() -> Map<String, String>) {
    override fun invoke(): Map<String, String> = receiver.userSnapshot()
}
