/*
 * Keeps four mutable timestamps in a process-wide singleton and exposes them as labelled
 * PerformanceItem entries; callers set the times, then read the list.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.PerformanceItem

/**
 * Records start/end timestamps for card reading and for the transaction.
 */
object PerformanceStats {

    var transactionStartTime: Long = 0L
    var transactionEndTime: Long = 0L
    var cardReadStartTime: Long = 0L
    var cardReadEndTime: Long = 0L

    /**
     * Built anew on each read, so it reflects the current field values; any time never set stays
     * 0.
     */
    val performanceList: List<PerformanceItem>
        get() = listOf(
            PerformanceItem("mobile_read_tlv", cardReadStartTime),
            PerformanceItem("mobile_display_response", cardReadEndTime),
            PerformanceItem("mobile_send_tlv", transactionStartTime),
            PerformanceItem("mobile_receive_response", transactionEndTime)
        )

    fun getPerformanceStats(): List<PerformanceItem> = performanceList
}
