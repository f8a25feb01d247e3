package io.weldaria.terminalsdk.listeners

import io.weldaria.softpos.library.TransactionUiMessage

/**
 * Optional extra of a [ReadCardListener]: a listener that also implements this interface gets the
 * reader core's [TransactionUiMessage]s (looked up by name in forwardCoreTransactionUiMessage).
 */
interface CoreTransactionUiMessageListener {
    fun onTransactionUiMessage(state: TransactionUiMessage?)
}
