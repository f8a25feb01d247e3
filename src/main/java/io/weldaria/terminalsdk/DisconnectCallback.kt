package io.weldaria.terminalsdk

import io.weldaria.softpos.library.DisconnectCallBack
import io.weldaria.softpos.utils.WeldaRiaError

// Purpose: This class handles the disconnection callback with success and failure actions.
// Key components: onSuccessCallback, onFailureCallback.
class DisconnectCallback(
    private val onSuccessCallback: () -> Unit,
    private val onFailureCallback: (error: String) -> Unit
) : DisconnectCallBack {

    // Purpose: This function handles the success of disconnection.
    // Behavior: It calls the onSuccesss function.
    override fun onSuccess() {
        onSuccesss()
    }

    // Purpose: This function handles the failure of disconnection.
    // Behavior: It calls the onFailuree function with the error message, or the error itself as text when it has none.
    // Inputs: error
    override fun onFailure(error: WeldaRiaError) {
        // Falls back to toString() when the error has no message, so the failure callback always
        // receives a non-null string.
        onFailuree(error.message ?: error.toString())
    }

    // Purpose: This function executes the success action.
    // Behavior: It triggers the onSuccessCallback.
    private fun onSuccesss() {
        onSuccessCallback()
    }

    // Purpose: This function executes the failure action.
    // Behavior: It triggers the onFailureCallback with the provided error message.
    // Inputs: error
    private fun onFailuree(error: String) {
        // The string is passed on unchanged; no retry or logging happens on this path.
        onFailureCallback(error)
    }
}
