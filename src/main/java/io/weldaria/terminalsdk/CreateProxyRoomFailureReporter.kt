package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CreateProxyRoomListener
import io.weldaria.terminalsdk.listeners.failures.CreateProxyRoomFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a message string to a CreateProxyRoomListener: the typed GeneralFailure is delivered
 * first, then a local WeldariaException carrying the same text.
 */
internal class CreateProxyRoomFailureReporter(
    private val listener: CreateProxyRoomListener
) :
    Function1<String, Unit> {
    override fun invoke(message: String) {
        listener.also { callback ->
            WeldariaException.local(message)
                .also { exception ->
                    (listener).onCreateProxyRoomFailure(
                        CreateProxyRoomFailure.GeneralFailure(
                            message
                        )
                    )
                    .also { callback.onWeldariaException(exception) }
                }
        }
    }

}
