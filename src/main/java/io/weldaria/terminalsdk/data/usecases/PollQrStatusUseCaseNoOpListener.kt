/*
 * Default listener for PollQrStatusUseCase that ignores every polling event it receives.
 */
package io.weldaria.terminalsdk.data.usecases

internal object PollQrStatusUseCaseNoOpListener : PollQrStatusUseCase.Listener {
    override suspend fun onEvent(event: PollQrStatusUseCase.Event) = Unit
}
