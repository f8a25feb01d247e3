package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GenerateQrCodeListener
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a message to a GenerateQrCodeListener: the GeneralFailure callback fires before
 * onWeldariaException, and both carry the same message text.
 */
internal class GenerateQrCodeFailureReporter(
    private val listener: GenerateQrCodeListener
) :
    Function1<String, Unit> {
    override fun invoke(message: String) {
        listener.also { callback ->
            WeldariaException.local(message)
                .also { exception ->
                    listener.onGenerateQrCodeFailure(
                        GenerateQrCodeFailure.GeneralFailure(
                            message
                        )
                    )
                        .also { callback.onWeldariaException(exception) }
                }
        }
    }

}
