/*
 * Delivers one kernel UI signal to the reader and sounds feedback. The signal becomes a UI message
 * built with the application context, which is passed with the reader to the hook, and two
 * identifiers trigger a beep.
 */
package io.weldaria.softpos.kernelsdk

import android.os.Process
import io.weldaria.softpos.kernelsdk.utils.Beeper
import io.weldaria.spin.msg.SpinEMVMessageIdentifier
import io.weldaria.spin.msg.SpinEMVMessageSignal

/**
 * Forwards a kernel UI signal to the reader and plays the matching beep.
 */
internal class OnUpdateUiAction(
    private val signal: SpinEMVMessageSignal,
    private val reader: InternalReader
) {

    fun run() {
        val context = InternalReader.getContext(reader).applicationContext
        val uiMessage = signal.toKernelUiMessage(context)
        val priority = Thread.currentThread().priority
        // The hook's return value is not used.
        InternalReader.invokeHook(
            Process.getElapsedCpuTime().toInt(), -2059577252, Thread.currentThread().id.toInt(),
            arrayOf<Any?>(reader, uiMessage), Runtime.getRuntime().totalMemory().toInt(), 2059577275, priority
        )

        // Card-read-ok plays the short beep and present-card-again the long one, with each beep
        // stopped before it is played again.
        if (signal.uiMessage.messageIdentifier == SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_CARD_READ_OK) {
            Beeper.getShortBeep().stop()
            Beeper.getShortBeep().play()
        }

        if (signal.uiMessage.messageIdentifier == SpinEMVMessageIdentifier.SP_MSG_IDENTIFIER_PRESENT_CARD_AGAIN) {
            Beeper.getLongBeep().stop()
            Beeper.getLongBeep().play()
        }
    }
}
