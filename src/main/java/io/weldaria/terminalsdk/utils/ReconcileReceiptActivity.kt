/*
 * Turns a reconciliation response into a receipt bitmap by handing the work to a short-lived
 * activity. linkToBitmap stores the request in a static map under a random id and starts the
 * activity with only that id in the intent. onCreate takes the request out of the map, inflates
 * the receipt layout, fills in merchant data, totals and one card per scheme, then measures and
 * draws it into a bitmap. The success, failure, destroy and launch-failure paths share the
 * request's AtomicBoolean, so the listener is called at most once.
 */
package io.weldaria.terminalsdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.createBitmap
import androidx.core.view.isVisible

import io.weldaria.weldaria.testing.R
import io.weldaria.weldaria.testing.databinding.ActivityReconciliationReceiptBinding
import io.weldaria.weldaria.testing.databinding.LayoutCardSchemeDetailsBinding
import io.weldaria.terminalsdk.data.dto.LanguageContent
import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.data.dto.Scheme

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Renders a [ReconciliationResponse] into a receipt [Bitmap] inside a short-lived [Activity].
 *
 * Requests are started through [linkToBitmap]; the result is delivered once to the listener.
 */
internal class ReconcileReceiptActivity : AppCompatActivity() {

    /**
     * Kept after onCreate so onDestroy can still answer a request whose callback was never
     * delivered.
     */
    private var pendingRequest: PendingReceiptRequest? = null
    /**
     * Replaced by the request's width in onCreate before renderToBitmap reads it.
     */
    private var receiptWidth = 384

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate. A rotation would recreate the activity, and the new instance
        // would find no request because onCreate below has already removed it from the map.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        super.onCreate(savedInstanceState)
        // remove rather than get, so each request serves one launch. A missing or already used id
        // finishes with no callback, since pendingRequest stays null for onDestroy.
        val request = intent.getStringExtra(EXTRA_REQUEST_ID)
            ?.let { pendingRequests.remove(it) }
            ?: run {
                finish()
                return
            }

        pendingRequest = request
        receiptWidth = request.receiptWidth

        try {
            val inflaterContext = receiptCaptureInflater()
            val binding = ActivityReconciliationReceiptBinding.inflate(
                inflaterContext,
            )
            populateViews(request.receipt, binding, inflaterContext)
            binding.root.setFont(request.fontSize)
            val bitmap = renderToBitmap(binding.root)
            // Only the first path to flip the flag calls the listener, so a later onDestroy cannot
            // send a second, null result.
            if (request.callbackDelivered.compareAndSet(false, true)) {
                request.listener.result(bitmap)
            }
        } catch (_: Throwable) {
            if (request.callbackDelivered.compareAndSet(false, true)) {
                request.listener.result(null)
            }
        }
        // Runs on both paths. onDestroy then sees the flag already set and does nothing more.
        finish()
    }

    override fun onDestroy() {
        // Covers a destruction that happens before onCreate delivered a result, reporting null to
        // the listener.
        pendingRequest?.takeIf { it.callbackDelivered.compareAndSet(false, true) }
            ?.listener
            ?.result(null)
        pendingRequest = null
        super.onDestroy()
    }

    private fun populateViews(
        data: ReconciliationResponse,
        binding: ActivityReconciliationReceiptBinding,
        inflaterContext: LayoutInflater
    ) {
        with(binding.merchantInfo) {
            merchantNameAr.text = data.merchant.name.arabic
            merchantNameEn.text = data.merchant.name.english
            merchantAddressAr.text = data.merchant.address.arabic
            merchantAddressEn.text = data.merchant.address.english
        }


        with(binding) {
            startDate.text = data.date
            startTime.text = data.time
            merchantId.text = data.merchant.id
            terminalId.text = data.cardAcceptorTerminalId
            merchantCategoryCode.text = data.merchant.categoryCode
            systemTraceAuditNumber.text = data.systemTraceAuditNumber
            posSoftwareVersionNumber.text = data.posSoftwareVersionNumber
        }

        // One flag picks both the English and the Arabic matched or not-matched strings.
        val isBalanced = data.isBalanced.value
        binding.schemeDetails.totalMatched.text =
            getString(if (isBalanced) R.string.total_matched_en else R.string.total_not_matched_en)
        binding.schemeDetails.totalMatchedAr.text =
            getString(if (isBalanced) R.string.total_matched_ar else R.string.total_not_matched_ar)


        // Each scheme gets its own card, added in list order. It is inflated with attachToRoot
        // false and then added explicitly.
        data.schemes.forEach { scheme ->
            val itemBinding = LayoutCardSchemeDetailsBinding.inflate(
                inflaterContext,
                binding.schemesContainer,
                false
            )
            itemBinding.bind(scheme, data.currency)
            binding.schemesContainer.addView(itemBinding.root)
        }
    }

    private fun LayoutCardSchemeDetailsBinding.bind(
        scheme: Scheme,
        content: LanguageContent
    ) {
        // A null label falls back to the raw scheme name value, separately for each language.
        schemeTextEn.text = scheme.name.label.english ?: scheme.name.value
        schemeTextAr.text = scheme.name.label.arabic ?: scheme.name.value

        // Only the POS total count decides visibility. With a count of 0, the host totals are
        // hidden as well and the card shows the no-data layout.
        val hasAvailableData = scheme.pos.total.count != 0
        availableDataLayout.isVisible = hasAvailableData
        noDataLayout.isVisible = !hasAvailableData

        if (!hasAvailableData) return

        amountHeader.text = buildAmountHeader(content)
        creditPos.text = scheme.pos.credit.count.toString()
        debitPos.text = scheme.pos.debit.count.toString()
        totalPos.text = scheme.pos.total.count.toString()
        creditHost.text = scheme.host.credit.total
        debitHost.text = scheme.host.debit.total
        totalHost.text = scheme.host.total.total
    }

    /**
     * With Arabic blank and English "SAR", the result is "Amount in SAR". With both set, the
     * Arabic text is on its own line above it. trim drops the newline that is left when English is
     * blank.
     */
    private fun buildAmountHeader(content: LanguageContent): String {
        val arabicText = content.arabic.orEmpty()
        val englishText = content.english.orEmpty()
        return buildString {
            if (arabicText.isNotBlank()) appendLine(arabicText)
            if (englishText.isNotBlank()) append("Amount in $englishText")
        }.trim()
    }

    private fun renderToBitmap(view: View): Bitmap {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            receiptWidth,
            View.MeasureSpec.EXACTLY,
        )
        // An unspecified height lets the content decide how tall the receipt is, while the width
        // stays exactly receiptWidth.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        view.measure(widthSpec, heightSpec)

        // Clamped to 1 because a bitmap cannot be created with a zero width or height.
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)

        val bitmap =
            createBitmap(width, height).apply {
                // DENSITY_NONE keeps the bitmap from being rescaled by screen density when it is
                // later drawn.
                density = Bitmap.DENSITY_NONE
            }
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmap, 0f, bitmap.height.toFloat(), Paint())
        view.draw(canvas)
        return bitmap
    }

    /**
     * callbackDelivered starts false and is the single gate for every listener call.
     */
    private data class PendingReceiptRequest(
        val receipt: ReconciliationResponse,
        val receiptWidth: Int,
        val fontSize: Int,
        val listener: BitmapListener,
        val callbackDelivered: AtomicBoolean = AtomicBoolean(false)
    )

    companion object {
        // Requests waiting for the activity to start, keyed by the id passed in the intent.
        private val pendingRequests = ConcurrentHashMap<String, PendingReceiptRequest>()

        /**
         * Null width or font size falls back to 384 and 1, the same as the defaults.
         */
        internal fun linkToBitmap(
            context: Context,
            receipt: ReconciliationResponse,
            listener: BitmapListener,
            receiptWidth: Int? = 384,
            fontSize: Int? = 1
        ) {
            val requestId = UUID.randomUUID().toString()
            pendingRequests[requestId] =
                PendingReceiptRequest(
                    receipt = receipt,
                    receiptWidth = receiptWidth ?: 384,
                    fontSize = fontSize ?: 1,
                    listener = listener
                )

            val intent =
                Intent(context, ReconcileReceiptActivity::class.java)
                    .putExtra(EXTRA_REQUEST_ID, requestId)
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            try {
                context.startActivity(intent)
            } catch (_: Throwable) {
                // If the launch throws, the request is taken back out of the map and the listener
                // receives null, unless a result was already delivered.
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
