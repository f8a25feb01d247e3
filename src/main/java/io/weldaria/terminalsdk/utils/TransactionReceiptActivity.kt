package io.weldaria.terminalsdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.createBitmap

import io.weldaria.terminalsdk.data.dto.LocalizationField
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.weldaria.testing.databinding.ActivityTransactionReceiptBinding

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Renders a transaction's [TransactionResponse.Event.ReceiptData] into a receipt [Bitmap] inside a
 * short-lived [Activity], the same way [ReconcileReceiptActivity] renders a reconciliation.
 *
 * Requests are started through [linkToBitmap]; the result is delivered once to the listener.
 */
internal class TransactionReceiptActivity : AppCompatActivity() {

    private var pendingRequest: PendingReceiptRequest? = null
    private var receiptWidth = 384

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locked so a rotation cannot recreate the activity mid-render.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        super.onCreate(savedInstanceState)
        // Each request id is consumed once; a missing or used id just ends the activity.
        val request = intent.getStringExtra(EXTRA_REQUEST_ID)
            ?.let { pendingRequests.remove(it) }
            ?: run {
                finish()
                return
            }

        pendingRequest = request
        receiptWidth = request.receiptWidth

        try {
            val binding = ActivityTransactionReceiptBinding.inflate(receiptCaptureInflater())
            populateViews(request.receipt, binding)
            binding.root.setFont(request.fontSize)
            val bitmap = renderToBitmap(binding.root)
            if (request.callbackDelivered.compareAndSet(false, true)) {
                request.listener.result(bitmap)
            }
        } catch (_: Throwable) {
            if (request.callbackDelivered.compareAndSet(false, true)) {
                request.listener.result(null)
            }
        }
        finish()
    }

    /**
     * Reports null if the activity goes away before a result was delivered.
     */
    override fun onDestroy() {
        pendingRequest?.takeIf { it.callbackDelivered.compareAndSet(false, true) }
            ?.listener
            ?.result(null)
        pendingRequest = null
        super.onDestroy()
    }

    private fun populateViews(
        data: TransactionResponse.Event.ReceiptData,
        binding: ActivityTransactionReceiptBinding,
    ) {
        with(binding.merchantInfo) {
            merchantNameAr.setLocalized(data.merchant?.name, arabic = true)
            merchantNameEn.setLocalized(data.merchant?.name, arabic = false)
            merchantAddressAr.setLocalized(data.merchant?.address, arabic = true)
            merchantAddressEn.setLocalized(data.merchant?.address, arabic = false)
        }

        val (startDate, startTime) = splitDateTime(data.startAt)
        with(binding.receiptsContent.receiptTransactionHeader) {
            this.startDate.text = startDate
            this.startTime.text = startTime
            merchantId.text = data.mid ?: data.merchant?.id.orEmpty()
            terminalId.text = data.tid.orEmpty()
            merchantCategoryCode.text = data.merchant?.mcc.orEmpty()
            systemTraceAuditNumber.text = data.stan.orEmpty()
            retrievalReferenceNumber.text = data.rrn.orEmpty()
            posSoftwareVersionNumber.text = data.version.orEmpty()
        }

        val (endDate, endTime) = splitDateTime(data.endAt)
        with(binding.receiptsContent.receiptTransactionBody) {
            statusMessageAr.setLocalized(data.statusMessage, arabic = true)
            statusMessageEn.setLocalized(data.statusMessage, arabic = false)
            purchaseAmountValueAr.text = data.amount.orEmpty()
            purchaseAmountValueEn.text = data.amount.orEmpty()
            approveCodeValueAr.text = data.approvalCode.orEmpty()
            approveCodeValueEn.text = data.approvalCode.orEmpty()
            cardSchemeAr.text = data.card?.brandCode.orEmpty()
            cardSchemeEn.text = data.card?.brandCode.orEmpty()
            // The full masked PAN when the server sent one, else the last digits.
            pan.text = data.card?.pan ?: data.card?.panSuffix?.let { "**** $it" }.orEmpty()
            cardExpireDate.text = data.card?.exp.orEmpty()
            this.endDate.text = endDate
            this.endTime.text = endTime
        }
    }

    private fun TextView.setLocalized(field: LocalizationField?, arabic: Boolean) {
        text = (if (arabic) field?.arabic else field?.english).orEmpty()
    }

    /**
     * "2024-05-01T13:45:10Z" or "2024-05-01 13:45:10" gives ("2024-05-01", "13:45:10"); a value
     * without a time part gives (value, ""), null gives ("", "").
     */
    private fun splitDateTime(value: String?): Pair<String, String> {
        if (value.isNullOrBlank()) return "" to ""
        val separator = value.indexOfFirst { it == 'T' || it == ' ' }
        if (separator < 0) return value to ""
        val time = value.substring(separator + 1).substringBefore('.').removeSuffix("Z")
        return value.substring(0, separator) to time
    }

    private fun renderToBitmap(view: View): Bitmap {
        // Width is forced to receiptWidth; the height grows to fit the receipt.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(receiptWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)

        // Bitmap creation rejects zero sizes, so an empty layout still yields a 1x1 bitmap.
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)

        val bitmap = createBitmap(width, height).apply {
            density = Bitmap.DENSITY_NONE
        }
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private data class PendingReceiptRequest(
        val receipt: TransactionResponse.Event.ReceiptData,
        val receiptWidth: Int,
        val fontSize: Int,
        val listener: BitmapListener,
        val callbackDelivered: AtomicBoolean = AtomicBoolean(false)
    )

    companion object {
        // Requests waiting for the activity to start, keyed by the id passed in the intent.
        private val pendingRequests = ConcurrentHashMap<String, PendingReceiptRequest>()

        internal fun linkToBitmap(
            context: Context,
            receipt: TransactionResponse.Event.ReceiptData,
            listener: BitmapListener,
            receiptWidth: Int? = 384,
            fontSize: Int? = 1
        ) {
            val requestId = UUID.randomUUID().toString()
            // Stored before launching because onCreate looks the request up by this id.
            pendingRequests[requestId] = PendingReceiptRequest(
                receipt = receipt,
                receiptWidth = receiptWidth ?: 384,
                fontSize = fontSize ?: 1,
                listener = listener
            )

            val intent = Intent(context, TransactionReceiptActivity::class.java)
                .putExtra(EXTRA_REQUEST_ID, requestId)
            // Starting an activity from a non-Activity context requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // If the launch fails, the entry is dropped and the listener gets null.
            try {
                context.startActivity(intent)
            } catch (_: Throwable) {
                pendingRequests.remove(requestId)?.let { request ->
                    if (request.callbackDelivered.compareAndSet(false, true)) {
                        request.listener.result(null)
                    }
                }
            }
        }

        private const val EXTRA_REQUEST_ID = "request_id"
    }
}
