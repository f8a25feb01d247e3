/*
 * Answers card-reader UI requests by running each one on the activity's UI thread as a selection
 * list, a four-character hex entry dialog or an immediate answer, while the caller waits on a
 * latch. The local finish function is the single completion point shared by item clicks, buttons
 * and dismiss listeners. Its compare-and-set lets only the first call set the result, so the
 * dismissal that follows a pick cannot replace the answer with null. A selection answers with the
 * chosen option's index as one byte, a voice referral with two bytes decoded from the hex text,
 * and null means no answer. Titles come from Localizer, falling back to the message key or type
 * name turned into words.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.weldaria.softpos.library.TransactionUiActionHandler
import io.weldaria.softpos.library.TransactionUiActionRequest
import io.weldaria.softpos.library.TransactionUiActionType
import io.weldaria.softpos.reader_ui.utils.Localizer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows dialogs for card-reader requests and blocks the calling background thread until the user
 * answers or the activity is destroyed.
 */
class ReaderUiActionDialogHandler(
    private val activityProvider: () -> Activity?
) : TransactionUiActionHandler {

    @Throws(InterruptedException::class)
    override fun onTransactionUiActionRequest(request: TransactionUiActionRequest): ByteArray? {
        // Returns null without showing anything when no activity is available or it is already
        // finishing or destroyed.
        val activity = activityProvider() ?: return null
        if (activity.isFinishing || activity.isDestroyed) return null

        val result = AtomicReference<ByteArray?>()
        val completed = AtomicBoolean(false)
        val latch = CountDownLatch(1)

        fun finish(response: ByteArray?) {
            if (completed.compareAndSet(false, true)) {
                result.set(response)
                latch.countDown()
            }
        }

        activity.runOnUiThread {
            // Checked again because the activity can finish between posting this block and running
            // it.
            if (activity.isFinishing || activity.isDestroyed) {
                finish(null)
                return@runOnUiThread
            }

            when (request.type) {
                TransactionUiActionType.SELECT_APPLICATION,
                TransactionUiActionType.CONFIRM_APPLICATION,
                TransactionUiActionType.SELECT_LANGUAGE,
                TransactionUiActionType.SELECT_CURRENCY -> showSelectionDialog(activity, request, ::finish)

                TransactionUiActionType.VOICE_REFERRALS -> showVoiceReferralDialog(activity, request, ::finish)

                // No dialog is shown here: NOT_APPLICABLE answers with a single zero byte, and
                // both PIN types answer null.
                TransactionUiActionType.NOT_APPLICABLE -> finish(byteArrayOf(0))

                TransactionUiActionType.ENTER_ONLINE_PIN,
                TransactionUiActionType.ENTER_OFFLINE_PIN -> finish(null)
            }
        }

        // This check comes after posting, and on the main thread runOnUiThread runs the block at
        // once instead of queuing it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("ReaderUiActionDialogHandler cannot block the main thread")
        }
        // A dialog closed by the activity's destruction never calls its dismiss listener, so the
        // wait also ends, with no answer, once the activity is destroyed.
        while (!latch.await(100, TimeUnit.MILLISECONDS)) {
            // Polls every 100 ms; only destruction ends the wait early, not isFinishing.
            if (activity.isDestroyed) finish(null)
        }
        return result.get()
    }

    private fun showSelectionDialog(
        activity: Activity,
        request: TransactionUiActionRequest,
        finish: (ByteArray?) -> Unit
    ) {
        // Picks are answered with each option's own index field, not its position, so choosing the
        // second enabled option whose index is 3 answers [3]; with no enabled options the answer
        // is a single zero byte.
        val options = request.options.filter { it.enabled }
        if (options.isEmpty()) {
            finish(byteArrayOf(0))
            return
        }

        // Title "Visa" with subtitle "Debit" gives "Visa Debit"; a null or blank subtitle gives
        // just the title.
        val labels = options.map {
            if (it.subTitle.isNullOrBlank()) {
                it.title
            } else {
                "${it.title} ${it.subTitle}"
            }
        }.toTypedArray()

        // Tapping a list item also dismisses the dialog, so the dismiss listener's finish(null)
        // runs afterwards and is ignored.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(resolveTitle(request))
            .setCancelable(false)
            .setItems(labels) { _, which ->
                finish(byteArrayOf(options[which].index.toByte()))
            }
            .create()

        // Since the dialog is not cancelable, this null answer is reached only by dismissal
        // without a pick, such as destruction-free programmatic dismissal.
        dialog.setOnDismissListener { finish(null) }
        dialog.show()
    }

    private fun showVoiceReferralDialog(
        activity: Activity,
        request: TransactionUiActionRequest,
        finish: (ByteArray?) -> Unit
    ) {
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            filters = arrayOf(InputFilter.LengthFilter(4))
            hint = "1A2B"
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(resolveTitle(request))
            .setView(createDialogContainer(activity, input, request.options.firstOrNull()?.title ?: resolveSubtitle(request)))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // Listeners set after show replace the default button handling, so a rejected entry leaves
        // the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val value = input.text?.toString().orEmpty().trim()
                // Requires exactly four characters, each a digit or a letter a to f in either
                // case.
                if (value.length != 4 || !value.all { ch -> ch.isDigit() || ch.lowercaseChar() in 'a'..'f' }) {
                    input.error = "Enter 4 hex characters"
                    return@setOnClickListener
                }
                // "1A2B" decodes to the bytes 0x1A and 0x2B; finish runs before dismiss so the
                // answer is set before the dismiss listener's null.
                finish(value.hexToByteArray())
                dialog.dismiss()
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                finish(null)
                dialog.dismiss()
            }
        }
        dialog.setOnDismissListener { finish(null) }
        dialog.show()
    }

    private fun createDialogContainer(activity: Activity, input: EditText, subtitle: String): LinearLayout {
        // 20 dp in pixels; at density 2.0 this gives 40 px on the sides, 20 px on top and none
        // below.
        val padding = (activity.resources.displayMetrics.density * 20).toInt()
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            addView(
                TextView(activity).apply {
                    text = subtitle
                    gravity = Gravity.START
                }
            )
            addView(input)
        }
    }

    private fun resolveTitle(request: TransactionUiActionRequest): String {
        // A result equal to the key is treated as no translation.
        val localized = Localizer.getLocalizedName(request.messageKey)
        if (localized != request.messageKey) return localized

        // A blank key falls back to the type name, so SELECT_CURRENCY becomes "Select Currency".
        return humanize(request.messageKey.ifBlank { request.type.name })
    }

    /**
     * Called only from the voice-referral dialog, so within this class only the VOICE_REFERRALS
     * text is ever used.
     */
    private fun resolveSubtitle(request: TransactionUiActionRequest): String {
        return when (request.type) {
            TransactionUiActionType.SELECT_APPLICATION -> "Select one option"
            TransactionUiActionType.CONFIRM_APPLICATION -> "Confirm the selected application"
            TransactionUiActionType.SELECT_LANGUAGE -> "Select one language"
            TransactionUiActionType.SELECT_CURRENCY -> "Select currency"
            TransactionUiActionType.VOICE_REFERRALS -> "Enter issuer code"
            TransactionUiActionType.ENTER_ONLINE_PIN,
            TransactionUiActionType.ENTER_OFFLINE_PIN -> "Enter cardholder PIN"
            TransactionUiActionType.NOT_APPLICABLE -> ""
        }
    }

    private fun humanize(value: String): String {
        return value.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::titlecase) }
    }

    private fun String.hexToByteArray(): ByteArray {
        // Splits into two-character pairs parsed as base-16 bytes; callers pass validated
        // four-character text, giving two bytes.
        return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }
}
