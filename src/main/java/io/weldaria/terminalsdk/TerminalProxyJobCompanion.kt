/*
 * Reports failure to CompletionCallbacks, passing activationToken both as the first argument and
 * as a local WeldariaException's message.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.utils.WeldariaException

internal class TerminalProxyJobCompanion(
    private val binding: Terminal.CompletionCallbacks,
    private val activationToken: String

) : Function0<Unit> {
    override fun invoke() {
        binding.onFailure(
            activationToken,
            WeldariaException.local(activationToken),
        )
    }

}
