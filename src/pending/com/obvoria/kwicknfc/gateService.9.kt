/*
 * Builds the reply text for card results. Each private transform method takes a WeldaRia purchase,
 * refund, transaction or reverse result, parses its receipt JSON, and reads the auth code, amount,
 * card and reference values from it. It then lays these out as a frame: it starts with S_STX,
 * separates fields with S_FS and separates subfields with S_US. The three separators are shared by
 * every method and must be set before any transform runs. Only the purchase path reads
 * currentPurchaseTable. An exception inside any method's try block produces a short error frame
 * instead.
 */
package com.obvoria.kwicknfc

import android.app.Service
import android.util.Log
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import org.json.JSONObject

/**
 * Turns WeldaRia purchase, refund, transaction and reverse results into the
 * field-separated reply text.
 */
class gateService : Service() {

    /**
     * Written first in every reply, including error replies, so it must be assigned before any
     * transform method is called. Reading an unset lateinit property throws
     * UninitializedPropertyAccessException, and the catch blocks read it as well.
     */
    private lateinit var S_STX : String
    /**
     * Closes each block of the reply, so a reader finds each block by counting S_FS occurrences.
     * Adding or removing one shifts every later block.
     */
    private lateinit var S_FS  : String
    /**
     * Separates values inside a block. A block of n values holds n-1 of these, and the last value
     * is appended bare before the closing S_FS.
     */
    private lateinit var S_US  : String

    /**
     * Added to the purchase reply's tag block as TABLE=<value> only when non-empty. It starts
     * empty, and no method shown here reads it except transformWeldaRiaPurchaseResponse.
     */
    private var currentPurchaseTable = ""

    /**
     * Converts a purchase result into a reply frame. transaction supplies the fallback id when the
     * receipt has no transaction_uuid, and tipAmount fills the third subfield of the amount block.
     * signRequested and signatureData go to PaxProtocol.buildSignatureParams, and a non-empty
     * result is added to the tag block.
     */
    private fun transformWeldaRiaPurchaseResponse(
        purchaseResponse: PurchaseResponse,
        transaction: TransactionResponse?,
        expectedAmount: Long,
        tipAmount: Long,
        signRequested: Boolean,
        signatureData: String,
    ): String {
        // Exceptions thrown inside this block, from JSON parsing or field reads, come back as the
        // short error frame built in the catch instead of propagating to the caller.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia purchase response transformation (SDK 0.0.111+)")

            // Extract receipt from lastReceipt
            val receipt = purchaseResponse.lastReceipt
            if (receipt == null) {
                // A null receipt returns this bare text with no S_STX or separators, so a reader
                // expecting the framed layout has to recognise it separately.
                return "ERROR: No receipt in response"
            }

            val receiptData = receipt.data
            // receipt.data must be a JSON object text; anything else throws JSONException, and the
            // catch turns that into the error frame.
            val receiptJson = JSONObject(receiptData)

            Log.d("gateService xxx", "Receipt JSON: $receiptJson")

            // Extract purchase response details
            val status = purchaseResponse.status?.toString() ?: ""
            // Approval depends only on the status text, compared without case, so APPROVED and
            // approved both count. A null status becomes an empty string and gives a declined
            // reply.
            val isApproved = status.equals("approved", ignoreCase = true)

            // Extract from receipt data
            val authCode = receiptJson.optString("auth_code", "")
            // optString returns the given empty fallback when a key is absent, so a missing field
            // yields an empty subfield instead of an exception. The amount is copied as text, not
            // reformatted.
            val actualAmount = receiptJson.optString("amount", "")
            val actionCode = receiptJson.optString("action_code", "")

            // Card details from receipt
            val cardObj = receiptJson.optJSONObject("card")
            // When the receipt has no card object, cardObj is null and every card value below
            // falls back to an empty string.
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            // The card type comes from PaxProtocol.cardType, given the brand code, the whole
            // receipt text and the pan together.
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            // pan_suffix is used when present. Otherwise the last four characters of pan are used,
            // the whole pan if it is shorter, and empty if pan is empty.
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)

            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // The two halves swap places: exp "0927" becomes "2709". Any other length,
                // including an empty value, passes through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else cardExpDate

            // RRN (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // Only the trailing digits are kept: rrn "412345678901" becomes "8901". A value of
            // three characters or fewer is kept whole.
            var rrn = receiptJson.optString("rrn", "")
            if (rrn.length >= 4) rrn = rrn.takeLast(4)

            // Terminal info from receipt
            val terminalId = receiptJson.optString("tid", "")
            val transactionId = transaction?.id ?: ""
            // The receipt's transaction_uuid wins. When it is absent, transaction.id is used, and
            // when transaction is null as well the field is empty.
            val transactionUuid = receiptJson.optString("transaction_uuid", transactionId)
            val token = receiptJson.optString("token", "")

            // Response code and text
            val responseCode = if (isApproved) "000000" else "100000"
            val responseText = if (isApproved) "Approved" else "Declined"

            // If approved, action code should be "0"
            val finalActionCode = if (isApproved) "0" else actionCode

            // Requested tip amount
            val tipAmountToPrint = tipAmount.toString()

            // Invoice number is the current timestamp
            // Convert rrn String to Int (0 when not numeric)
            val rrnIntValue = rrn.toIntOrNull() ?: 0
            // Taken from the clock when the reply is built, not from the receipt, so building a
            // reply twice for the same result gives two different invoice numbers.
            val invoiceNumber = System.currentTimeMillis().toString()
            
            // Build response
            val s = StringBuilder()
            // The header is the start marker followed by three fixed version values, each closed
            // by S_FS. The error path writes the same header, so a reader can parse it before
            // knowing the outcome.
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append(responseCode).append(S_FS)
            s.append(responseText).append(S_FS)
            // The result block has six subfields: action code, raw status text, auth code, token
            // and two empty trailing values.
            s.append(finalActionCode).append(S_US)
                .append(status).append(S_US)
                .append(authCode).append(S_US)
                .append(token).append(S_US)
                .append("").append(S_US)
                .append("")
            s.append(S_FS)
            // Fixed transaction-type value; the refund, transaction and reverse methods write the
            // same 02.
            s.append("02").append(S_FS)
            // The amount block has eight subfields: receipt amount, 0, the requested tip, three
            // more zeros and two empties. For tipAmount 150 the third subfield reads 150.
            s.append(actualAmount).append(S_US)
                .append("0").append(S_US)
                .append(tipAmountToPrint).append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("").append(S_US)
                .append("")
            s.append(S_FS)
            // The card block has eleven subfields: last four digits, fixed 01, swapped expiry,
            // three empties, card type, three empties and a fixed 1.
            s.append(cardPanLast4).append(S_US)
                .append("01").append(S_US)
                .append(cardExpDateMMYY).append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append(cardType).append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("1")
            s.append(S_FS)
            // rrnIntValue is written in decimal, so leading zeros are lost: rrn "0042" appears as
            // 42, and a non-numeric rrn, which toIntOrNull turns into 0, appears as 0.
            s.append(rrnIntValue).append(S_US)
                .append(transactionUuid).append(S_US)
                .append(invoiceNumber)
            s.append(S_FS)
            // After three empty fields comes the tag block. It holds the fixed labels TVR=, TSI=,
            // AID=, ARC= and IAD= with no values, empty placeholders and a 0= entry. The optional
            // table and signature entries below join this same block before it closes.
            s.append("").append(S_FS)   // ADDITIONAL_FIELD (empty)
                .append("").append(S_FS)   // AMOUNT_AUTHORIZED (empty)
                .append("").append(S_FS)   // AMOUNT_HANDLING_FEE (empty)
                .append("TVR=").append(S_US)
                .append("TSI=").append(S_US)
                .append("AID=").append(S_US)
                .append("ARC=").append(S_US)
                .append("IAD=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("0=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("")
            
            val tableValue = currentPurchaseTable
            // Each optional entry carries its own leading S_US, so when the label is empty the
            // block simply ends at its last fixed entry, with no stray separator.
            if (tableValue.isNotEmpty()) {
                s.append(S_US).append("TABLE=").append(tableValue)
            }

            val signParams = PaxProtocol.buildSignatureParams(signRequested, signatureData)
            // The signature entry is appended after the table entry when both exist, so their
            // order within the block is fixed.
            if (signParams.isNotEmpty()) s.append(S_US).append(signParams)

            // Closes the tag block. The SDK object's toString() then becomes the final field,
            // followed by a trailing S_FS.
            s.append(S_FS)
            // Raw response
            s.append(purchaseResponse.toString()).append(S_FS)

            Log.d("gateService xxx", "Transformed purchase response: $s")
            s.toString()
        } catch (e: Exception) {
            // Only the exception message is logged, not the stack trace.
            Log.e("gateService xxx", "Error transforming WeldaRia purchase response: ${e.message}")

            // The error frame keeps the normal header but goes straight from response text to the
            // raw response, so it has far fewer fields than a normal reply. Its code, 100000, is
            // the same as a decline.
            val s = StringBuilder()
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append("100000").append(S_FS)
            // A null exception message is interpolated as the text null.
            s.append("Error: ${e.message}").append(S_FS)
            s.append(purchaseResponse.toString()).append(S_FS)
            s.toString()
        }
    }

    // Parse WeldaRia refund response and convert to the reply format
    private fun transformWeldaRiaRefundResponse(refundResponse: RefundResponse, refundAmount: Long): String {
        // Follows the same steps as the purchase method, reading from refundResponse.lastReceipt.
        // In the reply, the tip subfield is always 0, no TABLE or signature entries are added, and
        // the fallback id comes from refundResponse.lastTransaction.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia refund response transformation (SDK 0.0.111+)")

            // Extract receipt from lastReceipt
            val receipt = refundResponse.lastReceipt
            if (receipt == null) {
                // As with purchase, a missing receipt returns unframed text rather than a reply
                // frame.
                return "ERROR: No receipt in response"
            }

            val receiptData = receipt.data
            // Receipt text that is not a JSON object throws here and is handled by the catch
            // below.
            val receiptJson = JSONObject(receiptData)

            Log.d("gateService xxx", "Refund Receipt JSON: $receiptJson")

            // Extract REFUND response details
            val status = refundResponse.status?.toString() ?: ""
            // Status alone decides approval; a null status yields empty text and a declined reply.
            val isApproved = status.equals("approved", ignoreCase = true)

            // Extract from receipt data
            val authCode = receiptJson.optString("auth_code", "")
            val actualAmount = receiptJson.optString("amount", "")
            // Declared var because an approved refund replaces it with 0 below. A declined refund
            // keeps the receipt's action code, or an empty value if the receipt has none.
            var actionCode = receiptJson.optString("action_code", "")

            // Card details from receipt
            val cardObj = receiptJson.optJSONObject("card")
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            // Same fallback as purchase: pan_suffix first, otherwise the last four characters of
            // pan.
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)

            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // exp "1130" becomes "3011"; other lengths pass through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else {
                cardExpDate
            }

            // RRN from receipt (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // Read only to supply a fallback id when the receipt has no transaction_uuid.
            val transaction = refundResponse.lastTransaction
            var rrn = receiptJson.optString("rrn", "")
            // rrn "987654321" is cut to "4321".
            if (rrn.length >= 4) rrn = rrn.takeLast(4)

            // Terminal info from receipt
            val terminalId = receiptJson.optString("tid", "")
            val transactionId = transaction?.id ?: ""
            val transactionUuid = receiptJson.optString("transaction_uuid", transactionId)
            val token = receiptJson.optString("token", "")

            // Response code and text
            val responseCode = if (isApproved) "000000" else "100000"
            val responseText = if (isApproved) "Approved" else "Declined"

            // If approved, action code should be "0"
            if (isApproved) actionCode = "0"

            // toIntOrNull means a non-numeric rrn is written as 0 instead of throwing, and "0042"
            // is written as 42.
            val rrnIntValue = rrn.toIntOrNull() ?: 0
            val invoiceNumber = System.currentTimeMillis().toString()
            
            val s = StringBuilder()
            // The header is identical to the purchase reply, so one parser can read the first
            // fields of both.
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append(responseCode).append(S_FS)
            s.append(responseText).append(S_FS)
            s.append(actionCode).append(S_US)
                .append(status).append(S_US)
                .append(authCode).append(S_US)
                .append(token).append(S_US)
                .append("").append(S_US)   // Empty time
                .append("")
            s.append(S_FS)
            // The refund also writes 02 in the transaction-type field, the same value as a
            // purchase.
            s.append("02").append(S_FS)
            // The amount block is the receipt amount, five zeros and two empties; the third
            // position, which carries the tip in a purchase, is 0 here.
            s.append(actualAmount).append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("0").append(S_US)
                .append("").append(S_US)
                .append("")
            s.append(S_FS)
            s.append(cardPanLast4).append(S_US)
                .append("01").append(S_US)
                .append(cardExpDateMMYY).append(S_US)
                .append("").append(S_US)  // Card holder name
                .append("").append(S_US)  // Currency
                .append("").append(S_US)  // Reference number
                .append(cardType).append(S_US)
                .append("").append(S_US)  // Application label
                .append("").append(S_US)  // AID
                .append("").append(S_US)  // Online/Offline PIN
                .append("1")              // Is contactless
            s.append(S_FS)
            // The reference block holds the decimal rrn, the transaction uuid and the clock-based
            // invoice number.
            s.append(rrnIntValue).append(S_US)
                .append(transactionUuid).append(S_US)
                .append(invoiceNumber)
            s.append(S_FS)
            s.append("").append(S_FS)   // ADDITIONAL_FIELD (empty)
                .append("").append(S_FS)   // AMOUNT_AUTHORIZED (empty)
                .append("").append(S_FS)   // AMOUNT_HANDLING_FEE (empty)
                .append("TVR=").append(S_US)
                .append("TSI=").append(S_US)
                .append("AID=").append(S_US)
                .append("ARC=").append(S_US)
                .append("IAD=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("0=").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("").append(S_US)
                .append("")
            // Closes the tag block with only the fixed entries; unlike purchase, no TABLE or
            // signature entry is added.
            s.append(S_FS)
            // Raw response
            s.append(refundResponse.toString()).append(S_FS)

            Log.d("gateService xxx", "Transformed refund response: $s")
            s.toString()
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error transforming WeldaRia refund response: ${e.message}")

            // The error frame has the same shape as the purchase one: the header, 100000, the
            // message text, then the raw response.
            val s = StringBuilder()
            s.append(S_STX)
            s.append("1.28").append(S_FS)
            s.append("T01").append(S_FS)
            s.append("1.37").append(S_FS)
            s.append("100000").append(S_FS)
            s.append("Error: ${e.message}").append(S_FS)
            s.append(refundResponse.toString()).append(S_FS)
            s.toString()
        }
    }

    // Parse WeldaRia response and convert to the reply format
    private fun transformWeldaRiaResponse(response: TransactionResponse, expectedAmount: Long): String {
        // Unlike the two methods above, the receipt comes from the first entry of response.events.
        // Approval, rrn and status text also come from that event.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia response transformation")
            
            // Extract events list and get first event
            val events = response.events
            if (events.isEmpty()) {
                // An empty event list returns this bare text without framing.
                return "ERROR: No events in response"
            }
            
            // Only the first event is used; later events in the list do not affect the reply.
            val firstEvent = events.first()
            val receipt = firstEvent.receipt
            val receiptData = receipt.data
            
            // Parse receipt data JSON
            val receiptJson = JSONObject(receiptData)
            
            Log.d("gateService xxx", "Receipt JSON: $receiptJson")
            
            // Extract fields from first event and receipt
            val approved = firstEvent.status.toString().equals("approved", ignoreCase = true)
            val authCode = receiptJson.optString("auth_code", "")
            val actualAmount = receiptJson.optString("amount", "")
            var actionCode = receiptJson.optString("action_code", "")
            
            // Extract card details
            val cardObj = receiptJson.optJSONObject("card")
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            // pan_suffix is preferred; when it is empty, the next lines fall back to the tail of
            // pan.
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)
            
            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // exp "0526" becomes "2605"; other lengths pass through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else cardExpDate
            
            // RRN from the event, else from the receipt (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // The event's rrn takes priority, and the receipt's rrn is used only when the event's
            // is null. An event rrn that is non-null but empty therefore stays empty.
            var rrn = firstEvent.rrn ?: receiptJson.optString("rrn", "")
            if (rrn.length >= 4) rrn = rrn.takeLast(4)
            
            // Terminal info
            val terminalId = receiptJson.optString("tid", "")
            // Falls back to response.id when the receipt has no transaction_uuid.
            val transactionUuid = receiptJson.optString("transaction_uuid", response.id)
            val token = receiptJson.optString("token", "")
            
            // Extract response code and text
            val responseCode = if (approved) "000000" else "100000"
            // An approved event also forces the action code to 0 just below; otherwise the
            // receipt's action code is kept.
            val responseText = if (approved) "Approved" else "Declined"

            // If approved, action code should be "0"
            if (approved) actionCode = "0"

            // Status for response
            val statusText = firstEvent.status.toString()
            
            // Convert to integers for numeric fields
            val rrnIntValue = rrn.toInt()
            // toInt() on the previous line throws NumberFormatException for an empty or
            // non-numeric rrn, which sends control to the catch and its error frame. A value such
            // as "0042" becomes 42.
            Log.d("gateService xxx","transformWeldaRiaResponse: $rrnIntValue")
            // Invoice number comes from the clock at build time.
            val invoiceNumber = System.currentTimeMillis().toString()
            
            // Build response
            val s = StringBuilder().apply {
                append(S_STX)
                append("1.28").append(S_FS)                   // PROTOCOL_VERSION
                append("T01").append(S_FS)                    // SOFTWARE_VERSION
                append("1.37").append(S_FS)                   // PROTOCOL_VERSION
                append(responseCode).append(S_FS)             // RESPONSE_CODE
                append(responseText).append(S_FS)             // RESPONSE_TEXT
                append(actionCode).append(S_US)               // ACTION_CODE
                    .append(statusText).append(S_US)          // EMV_RESULT_CODE (status)
                    .append(authCode).append(S_US)            // EMV_AUTH_CODE (from receipt)
                    .append(token).append(S_US)               // EMV_AID (from receipt)
                    .append("").append(S_US)                  // EMV_RESULT_TEXT (empty)
                    .append("")                               // GENERATED_TIME_STAMP (empty)
                append(S_FS)                                  // End of response message
                append("02").append(S_FS)                     // TRANSACTION_TYPE
                // The tip position is fixed at 0 here, unlike the purchase reply.
                append(actualAmount).append(S_US)             // AMOUNT_TRANS
                    .append("0").append(S_US)                 // AMOUNT_CASHBACK
                    .append("0").append(S_US)                 // AMOUNT_TIP
                    .append("0").append(S_US)                 // AMOUNT_TAX
                    .append("0").append(S_US)                 // AMOUNT_CURRENCY_CONV (0 for purchase)
                    .append("0").append(S_US)                 // CASH_ADVANCE
                    .append("").append(S_US)                  // ADDITIONAL_FIELD (empty)
                    .append("")                               // FIELD_SEPARATOR (empty)
                append(S_FS)                                  // End of transaction details
                append(cardPanLast4).append(S_US)             // CARD_CCNUMBER
                    .append("01").append(S_US)                // CARD_STATUS
                    .append(cardExpDateMMYY).append(S_US)     // CARD_EXPTIME
                    .append("").append(S_US)                  // CARD_HOLDER_NAME (empty)
                    .append("").append(S_US)                  // CURRENCY (empty)
                    .append("").append(S_US)                  // REFERENCE_NUMBER (empty)
                    .append(cardType).append(S_US)            // CARD_TYPE
                    .append("").append(S_US)                  // APPLICATION_LABEL
                    .append("").append(S_US)                  // AID
                    .append("").append(S_US)                  // ONLINE_OFFLINE_PIN
                    .append("1")                              // IS_CONTACTLESS (always "1")
                append(S_FS)                                  // End of card details
                append(rrnIntValue).append(S_US)              // ECR_TRANS_REF (rrn)
                    .append(transactionUuid).append(S_US)     // ECR_MULTI_TXN_REF (transactionUuid)
                    .append(invoiceNumber)                    // ECR_INVOICE_NUMBER (timestamp)
                append(S_FS)                                  // End of electronic data
                append("").append(S_FS)                       // ADDITIONAL_FIELD (empty)
                    .append("").append(S_FS)                  // AMOUNT_AUTHORIZED (empty)
                    .append("").append(S_FS)                  // AMOUNT_HANDLING_FEE (empty)
                    .append("TVR=").append(S_US)              // TC_TERMINAL_VERIFICATION_RESULT
                    .append("TSI=").append(S_US)              // TC_TRANSACTION_STATUS
                    .append("AID=").append(S_US)              // TC_APPLICATION_ID
                    .append("ARC=").append(S_US)              // TC_AUTHORIZATION_RESPONSE_CODE
                    .append("IAD=").append(S_US)              // TC_ISSUER_APPLICATION_DATA
                    .append("").append(S_US)                  // TVR_BYTE1_BITX
                    .append("").append(S_US)                  // TVR_BYTE5_BITY
                    .append("").append(S_US)
                    .append("0=").append(S_US)                     // TC_DEBUG_TAGS
                    .append("").append(S_US)                  // EMV signature
                    .append("").append(S_US)                  // EMV amount authorization
                    .append("").append(S_US)                  // EMV cardholder name
                    .append("")
                append(S_FS)                                  // End of extended tags
            }
            
            // Raw response
            val receiptXml = response.toString()
            // The whole TransactionResponse text becomes the last field, followed by a closing
            // S_FS.
            s.append(receiptXml).append(S_FS)
            
            Log.d("gateService xxx", "Transformed response: $s")
            
            s.toString()
            
        } catch (e: Exception) {
            // Only the message is logged. The error frame below is the same short shape used by
            // the purchase and refund methods.
            Log.e("gateService xxx", "Error transforming WeldaRia response: ${e.message}")
            
            // Return error response in the reply format
            val s = StringBuilder().apply {
                append(S_STX)
                append("1.28").append(S_FS)                   // PROTOCOL_VERSION
                append("T01").append(S_FS)                    // SOFTWARE_VERSION
                append("1.37").append(S_FS)                   // PROTOCOL_VERSION
                append("100000").append(S_FS)                 // RESPONSE_CODE (error)
                append("Error: ${e.message}").append(S_FS)    // RESPONSE_TEXT
                append(response.toString()).append(S_FS)      // Raw response
            }
            
            s.toString()
        }
    }

    // Parse WeldaRia REVERSE response and convert to the reply format
    private fun transformWeldaRiaReverseResponse(response: TransactionResponse, reverseAmount: Long): String {
        // Follows the event-based steps of transformWeldaRiaResponse but reports Reversed or
        // Reverse Failed. The result block holds Reverse successful or the raw event status, and
        // the reply ends with a small JSON summary instead of the SDK object's text.
        return try {
            Log.d("gateService xxx", "Starting WeldaRia reverse response transformation")
            
            // Extract events list and get first event
            val events = response.events
            if (events.isEmpty()) {
                // An empty event list returns this bare text without framing.
                return "ERROR: No events in response"
            }
            
            // Only the first event is read; its status decides approval and its rrn is preferred
            // over the receipt's.
            val firstEvent = events.first()
            val receipt = firstEvent.receipt
            val receiptData = receipt.data
            
            // Parse receipt data JSON
            val receiptJson = JSONObject(receiptData)
            
            Log.d("gateService xxx", "Reverse Receipt JSON: $receiptJson")
            
            // Extract fields from first event and receipt
            val approved = firstEvent.status.toString().equals("approved", ignoreCase = true)
            val authCode = receiptJson.optString("auth_code", "")
            val actualAmount = receiptJson.optString("amount", "")
            // Kept as val; finalActionCode below chooses between 0 and this value.
            val actionCode = receiptJson.optString("action_code", "")
            
            // Extract card details
            val cardObj = receiptJson.optJSONObject("card")
            val schemeCode = cardObj?.optString("brand_code", "") ?: ""
            val pan = cardObj?.optString("pan", "") ?: ""
            val cardExpDate = cardObj?.optString("exp", "") ?: ""
            var cardPanLast4 = cardObj?.optString("pan_suffix", "") ?: ""
            // The card type is derived the same way as in the other three methods, so all replies
            // share one card-type scheme.
            val cardType = PaxProtocol.cardType(schemeCode, receiptData, pan)
            if (cardPanLast4.isEmpty()) cardPanLast4 = pan.takeLast(4)
            
            // Swap the two halves of a 4-character expiry date
            val cardExpDateMMYY = if (cardExpDate.length == 4) {
                // exp "0331" becomes "3103"; other lengths pass through unchanged.
                val yy = cardExpDate.substring(2, 4)
                val mm = cardExpDate.substring(0, 2)
                "$yy$mm"
            } else {
                cardExpDate
            }
            
            // RRN from the event, else from the receipt (last 4 digits)
            val stan = receiptJson.optString("stan", "")
            // The event's rrn wins, and the receipt's is used only when the event's is null. The
            // next line keeps the last four characters, so "55501234" becomes "1234".
            var rrn = firstEvent.rrn ?: receiptJson.optString("rrn", "")
            if (rrn.length >= 4) rrn = rrn.takeLast(4)
            
            // Terminal info
            val terminalId = receiptJson.optString("tid", "")
            // Falls back to response.id when the receipt has no transaction_uuid.
            val transactionUuid = receiptJson.optString("transaction_uuid", response.id)
            val token = receiptJson.optString("token", "")
            
            // Response code and text based on event status
            val responseCode = if (approved) "000000" else "100000"
            // A reverse uses its own response texts, but the codes are the same: 000000 when
            // approved, 100000 otherwise.
            val responseText = if (approved) "Reversed" else "Reverse Failed"
            
            // If approved, action code should be "0"
            val finalActionCode = if (approved) "0" else actionCode

            // Response status for EMV_RESULT_CODE field
            val responseStatus = if (approved) "Reverse successful" else firstEvent.status.toString()
            
            // Convert to integers for numeric fields
            val rrnIntValue = rrn.toInt()
            // As in transformWeldaRiaResponse, toInt() above throws for an empty or non-numeric
            // rrn, and the reply becomes the Reverse Error frame.
            val invoiceNumber = System.currentTimeMillis().toString()

            // The field layout matches transformWeldaRiaResponse exactly; only the response text
            // and the result-status subfield differ.
            val s = StringBuilder().apply {
                append(S_STX)
                append("1.28").append(S_FS)                   // PROTOCOL_VERSION
                append("T01").append(S_FS)                    // SOFTWARE_VERSION
                append("1.37").append(S_FS)                   // PROTOCOL_VERSION
                append(responseCode).append(S_FS)             // RESPONSE_CODE
                append(responseText).append(S_FS)             // RESPONSE_TEXT
                append(finalActionCode).append(S_US)          // ACTION_CODE
                    .append(responseStatus).append(S_US)      // EMV_RESULT_CODE (reverse status)
                    .append(authCode).append(S_US)            // EMV_AUTH_CODE (from receipt)
                    .append(token).append(S_US)               // EMV_AID (from receipt)
                    .append("").append(S_US)                  // EMV_RESULT_TEXT (empty)
                    .append("")                               // GENERATED_TIME_STAMP (empty)
                append(S_FS)                                  // End of response message
                append("02").append(S_FS)                     // TRANSACTION_TYPE
                append(actualAmount).append(S_US)             // AMOUNT_TRANS
                    .append("0").append(S_US)                 // AMOUNT_CASHBACK
                    .append("0").append(S_US)                 // AMOUNT_TIP
                    .append("0").append(S_US)                 // AMOUNT_TAX
                    .append("0").append(S_US)                 // AMOUNT_CURRENCY_CONV
                    .append("0").append(S_US)                 // CASH_ADVANCE
                    .append("").append(S_US)                  // ADDITIONAL_FIELD (empty)
                    .append("")                               // FIELD_SEPARATOR (empty)
                append(S_FS)                                  // End of transaction details
                append(cardPanLast4).append(S_US)             // CARD_CCNUMBER
                    .append("01").append(S_US)                // CARD_STATUS
                    .append(cardExpDateMMYY).append(S_US)     // CARD_EXPTIME
                    .append("").append(S_US)                  // CARD_HOLDER_NAME (empty)
                    .append("").append(S_US)                  // CURRENCY (empty)
                    .append("").append(S_US)                  // REFERENCE_NUMBER (empty)
                    .append(cardType).append(S_US)            // CARD_TYPE
                    .append("").append(S_US)                  // APPLICATION_LABEL
                    .append("").append(S_US)                  // AID
                    .append("").append(S_US)                  // ONLINE_OFFLINE_PIN
                    .append("1")                              // IS_CONTACTLESS (always "1")
                append(S_FS)                                  // End of card details
                append(rrnIntValue).append(S_US)              // ECR_TRANS_REF (rrn)
                    .append(transactionUuid).append(S_US)     // ECR_MULTI_TXN_REF (transactionUuid)
                    .append(invoiceNumber)                    // ECR_INVOICE_NUMBER (timestamp)
                append(S_FS)                                  // End of electronic data
                append("").append(S_FS)                       // ADDITIONAL_FIELD (empty)
                    .append("").append(S_FS)                  // AMOUNT_AUTHORIZED (empty)
                    .append("").append(S_FS)                  // AMOUNT_HANDLING_FEE (empty)
                    .append("TVR=").append(S_US)              // TC_TERMINAL_VERIFICATION_RESULT
                    .append("TSI=").append(S_US)              // TC_TRANSACTION_STATUS
                    .append("AID=").append(S_US)              // TC_APPLICATION_ID
                    .append("ARC=").append(S_US)              // TC_AUTHORIZATION_RESPONSE_CODE
                    .append("IAD=").append(S_US)              // TC_ISSUER_APPLICATION_DATA
                    .append("").append(S_US)                  // TVR_BYTE1_BITX
                    .append("").append(S_US)                  // TVR_BYTE5_BITY
                    .append("").append(S_US)
                    .append("0=").append(S_US)                     // TC_DEBUG_TAGS
                    .append("").append(S_US)                  // EMV signature
                    .append("").append(S_US)                  // EMV amount authorization
                    .append("").append(S_US)                  // EMV cardholder name
                    .append("")
                append(S_FS)                                  // End of extended tags
            }
            
            // Reverse status summary
            val reverseXml = """{"status":"reversed","original_transaction":"${transactionUuid}"}"""
            // The summary text is fixed apart from transactionUuid and does not change with
            // approved. It fills the last field, followed by a closing S_FS.
            s.append(reverseXml).append(S_FS)
            
            Log.d("gateService xxx", "Transformed reverse response: $s")
            
            s.toString()
            
        } catch (e: Exception) {
            Log.e("gateService xxx", "Error transforming WeldaRia reverse response: ${e.message}")
            
            // Return error response in the reply format
            val s = StringBuilder().apply {
                // The error frame has the same short shape as the other methods, with the message
                // prefixed by Reverse Error, then the raw response text.
                append(S_STX)
                append("1.28").append(S_FS)
                append("T01").append(S_FS)
                append("1.37").append(S_FS)
                append("100000").append(S_FS)                 // RESPONSE_CODE (error)
                append("Reverse Error: ${e.message}").append(S_FS) // RESPONSE_TEXT
                append(response.toString()).append(S_FS)      // Raw response
            }
            
            s.toString()
        }
    }

}
