/*
 * Receives the outcome of a batch reconciliation from the terminal SDK and hands a result string
 * to a thread blocked on the shared latch. On completion it works on the response's toString text:
 * it finds "data={", cuts out that balanced brace block, parses it with org.json and reads count
 * and total from data.details.total. If any step throws, a regex pass over the raw text takes
 * over. Totals become whole cents. Either callback fills batchResult before one countDown.
 */
package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.listeners.ReconcileListener
import io.weldaria.terminalsdk.listeners.failures.ReconcileFailure

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * Batch Reconcile Listener - handles batch completion responses
 */
class BatchReconcileListener(
    private val batchResult: Ref.ObjectRef<String>,
    private val service: gateService,
    private val latch: CountDownLatch
) : ReconcileListener {
    override fun onReconcileCompleted(reconciliationReceiptsResponse: ReconciliationReceiptsResponse) {
        android.util.Log.d("gateService xxx", "Batch/Reconcile Success: $reconciliationReceiptsResponse")
        val responseString = reconciliationReceiptsResponse.toString()
        android.util.Log.d("gateService xxx", "Batch response string: $responseString")

        // Parse JSON response to extract transaction count and total amount
        var transactionCount = "0"
        // Both values stay "0" when nothing can be extracted, and the success response is still
        // built with them.
        var totalAmount = "0"
        try {
            // Find the data portion in the response string
            val dataStart = responseString.indexOf("data={")
            if (dataStart != -1) {
                // Extract the JSON portion by matching braces
                val jsonStartIndex = dataStart + 5 // Start after "data="
                // Offset 5 lands on the "{" of "data={", so the first character scanned raises
                // braceCount to 1.
                var braceCount = 0
                var jsonEndIndex = jsonStartIndex

                for (i in jsonStartIndex until responseString.length) {
                    when (responseString[i]) {
                        '{' -> braceCount++
                        '}' -> {
                            braceCount--
                            if (braceCount == 0) {
                                // The end index is exclusive, so the substring includes this
                                // closing brace. With unbalanced braces the loop runs out,
                                // jsonEndIndex stays equal to jsonStartIndex and the check below
                                // fails.
                                jsonEndIndex = i + 1
                                break
                            }
                        }
                    }
                }

                if (jsonEndIndex > jsonStartIndex) {
                    val jsonString = responseString.substring(jsonStartIndex, jsonEndIndex)
                    android.util.Log.d("gateService xxx", "Extracted complete JSON data for parsing")

                    // Throws if the cut-out text is not valid JSON. The exception is caught by the
                    // outer catch, which sends control to the regex fallback.
                    val jsonResponse = JSONObject(jsonString)

                    // The extracted block must itself hold a nested "data" key. A missing key at
                    // any level leaves the defaults without raising an error.
                    if (jsonResponse.has("data")) {
                        val dataObj = jsonResponse.getJSONObject("data")

                        if (dataObj.has("details")) {
                            val detailsObj = dataObj.getJSONObject("details")

                            if (detailsObj.has("total")) {
                                val totalObj = detailsObj.getJSONObject("total")

                                // Extract count
                                if (totalObj.has("count")) {
                                    // getInt throws on a non-numeric count, which also leads to
                                    // the regex fallback.
                                    transactionCount = totalObj.getInt("count").toString()
                                    android.util.Log.d("gateService xxx", "Extracted transaction count: $transactionCount")
                                }

                                // Extract total amount
                                if (totalObj.has("total")) {
                                    val totalStr = totalObj.getString("total")
                                    val totalFloat = totalStr.toBigDecimalOrNull() ?: BigDecimal.ZERO
                                    // For example, "12.345" becomes 1234.5 after moving the point,
                                    // then HALF_UP rounding gives "1235". A string that is not a
                                    // number becomes "0".
                                    totalAmount = totalFloat.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString() // Convert to cents
                                    android.util.Log.d("gateService xxx", "Extracted total amount: $totalStr ($totalAmount cents)")
                                }
                            }
                        }
                    }
                } else {
                    android.util.Log.w("gateService xxx", "Could not extract complete JSON from batch response")
                }
            } else {
                android.util.Log.w("gateService xxx", "Could not find JSON data in batch response")
            }
        } catch (e: Exception) {
            android.util.Log.e("gateService xxx", "Error parsing batch response: ${e.message}")
            // Fallback if parsing fails
            // Try to extract at least transaction count using regex
            try {
                // This matches the first "count": followed by digits anywhere in the raw string,
                // whichever object it belongs to.
                val countMatch = """"count":(\d+)""".toRegex().find(responseString)
                if (countMatch != null) {
                    transactionCount = countMatch.groupValues[1]
                    android.util.Log.d("gateService xxx", "Fallback: Extracted transaction count: $transactionCount")
                }

                // Try to extract total amount using regex
                val totalMatch = """"total":\{"count":\d+,.*?"total":"([0-9.]+)"""".toRegex().find(responseString)
                if (totalMatch != null) {
                    val totalStr = totalMatch.groupValues[1]
                    val totalFloat = totalStr.toBigDecimalOrNull() ?: BigDecimal.ZERO
                    totalAmount = totalFloat.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString()
                    android.util.Log.d("gateService xxx", "Fallback: Extracted total amount: $totalStr ($totalAmount cents)")
                }
            } catch (regexError: Exception) {
                android.util.Log.e("gateService xxx", "Fallback extraction also failed: ${regexError.message}")
            }
        }

        // The result is written before countDown, so a thread released from await finds it set.
        batchResult.element = service.buildSuccessfulBatchResponse(transactionCount, totalAmount, reconciliationReceiptsResponse.toString())
        latch.countDown()
    }

    /**
     * No parsing happens on failure. The failure is logged to EventLog and turned into a batch
     * error response before the latch is released.
     */
    override fun onReconcileFailure(reconcileFailure: ReconcileFailure) {
        android.util.Log.e("gateService xxx", "Batch/Reconcile Failure: $reconcileFailure")
        EventLog.log("BATCH_FAIL", EventLog.safe(reconcileFailure))
        batchResult.element = service.buildBatchErrorResponse("Reconciliation failed: $reconcileFailure")
        latch.countDown()
    }
}
