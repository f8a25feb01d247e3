/*
 * Shows each incoming transaction message on the fragment's English and secondary text views. A
 * message with a positive holdTime switches back to the default payment texts after that delay.
 * The revert job is kept on the fragment, so each new message cancels the previous revert.
 */
package io.weldaria.softpos.reader_ui

import android.view.View

import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.utils.Localizer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class UiMessageCollector(
    private val fragment: ReaderStateFragment,
    private val scope: CoroutineScope
) : FlowCollector<TransactionUiMessage?> {

    override suspend fun emit(message: TransactionUiMessage?) {
        // A null message changes nothing and keeps the current text.
        message ?: return

        // Cancelling first stops an earlier message's timer from overwriting this message too
        // soon.
        fragment.uiMessageRevertJob?.cancel()

        // A null or blank English text falls back to the default payment text.
        fragment.binding.tapMessageTextEn.text = message.messageEn
            ?.takeIf { it.isNotBlank() }
            ?: fragment.paymentTextEn
        fragment.binding.tapMessageTextEn.visibility =
            if (Localizer.shouldShowEnglishPaymentText()) View.VISIBLE else View.GONE

        // The localizer chooses the secondary text from the Arabic and Tr messages. A null result
        // falls back to the default.
        fragment.binding.tapMessageTextAr.text = Localizer.selectSecondaryMessage(message.messageAr, message.messageTr)
            ?: fragment.paymentTextAr

        // With zero or negative holdTime, no revert runs and the text stays until the next
        // message. With 3000 the texts revert after 3000 ms, but the English visibility is left
        // unchanged.
        if (message.holdTime > 0) {
            fragment.uiMessageRevertJob = scope.launch {
                delay(message.holdTime)
                fragment.binding.tapMessageTextEn.text = fragment.paymentTextEn
                fragment.binding.tapMessageTextAr.text = fragment.paymentTextAr
            }
        }
    }
}
