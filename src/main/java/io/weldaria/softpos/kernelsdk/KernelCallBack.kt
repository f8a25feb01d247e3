package io.weldaria.softpos.kernelsdk

/**
 * Receives the progress of a card read started with [KernelSDK.readCard].
 */
interface KernelCallBack {
    fun updateReaderState(state: KernelState)
    fun updateUiMessage(message: KernelUiMessage)
}
