/*
 * Records readiness events as crash-reporting breadcrumbs. invoke passes message and data to
 * addReadinessBreadcrumb, which calls CrashReportingHelper.addBreadcrumb under the fixed category
 * "sdk.readiness". Because this is an object, one pair of counters serves the whole process.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.CrashReportingHelper

internal object ReadinessBreadcrumbLogger : (String, Map<String, Any>) -> Unit {
    override fun invoke(message: String, data: Map<String, Any>) {
        val base = 2 % 2
        // init sets breadcrumbCounter to 1 + 89 = 90. The first call then gives 181, so tagCounter
        // becomes 53 and the parity is odd.
        val step = breadcrumbCounter + 91
        tagCounter = step % 128
        val parity = step % 2
        addReadinessBreadcrumb(message, data)
        if (parity == 0) {
            (null as Int?).hashCode()
            throw NullPointerException()
        }
    }
    fun addReadinessBreadcrumb(message: String, data: Map<String, Any>) {
        val transactionFlag = 2 % 2
        val currencyStep = tagCounter + 45
        breadcrumbCounter = currencyStep % 128
        val getOfflineCount = currencyStep % 2
        CrashReportingHelper.addBreadcrumb(category = "sdk.readiness", message = message, data = data)
        val breadcrumbStep = tagCounter + 125
        breadcrumbCounter = breadcrumbStep % 128
        val breadcrumbParity = breadcrumbStep % 2
    }
    // Counters stepped on each call; their parity selects the branch taken.
    private var tagCounter = 1
    private var breadcrumbCounter = 0
    /**
     * This runs once, on first access to the object. Kotlin runs initializers in declaration
     * order, so the two counters above are already set when it runs.
     */
    init {
        val initStep = tagCounter + 89
        breadcrumbCounter = initStep % 128
        val initParity = initStep % 2
    }
}
