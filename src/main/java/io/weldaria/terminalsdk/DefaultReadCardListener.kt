package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure

// Purpose: This class provides a default implementation for ReadCardListener.
// Every callback does nothing.
class DefaultReadCardListener : ReadCardListener {

    // Purpose: This function is called when the card reading is successful.
    override fun onReadCardSuccess() {}

    // Purpose: This function is called when an error occurs during the card reading process.
    // Inputs: readCardFailure - the failure detail.
    override fun onReadCardFailure(readCardFailure: ReadCardFailure) {}

    // Purpose: This function is called when the system is in a waiting state for the card reader.
    override fun onReaderWaiting() {}

    // Purpose: This function is called when the card reader is actively reading the card.
    override fun onReaderReading() {}

    // Purpose: This function is called when a retry operation occurs for the card reader.
    override fun onReaderRetry() {}

    // Purpose: This function is called when the PIN is being entered by the user.
    override fun onPinEntering() {}

    // Purpose: This function is called when the card reader finishes its operation.
    override fun onReaderFinished() {}

    // Purpose: This function is called when an error occurs from the card reader.
    // Inputs: error - the error message.
    override fun onReaderError(error: String?) {}

    // Purpose: This function is called when the reading operation has started.
    override fun onReadingStarted() {}

    // Purpose: This function is called when the card reader has been closed.
    override fun onReaderClosed() {}

    // Purpose: This function is called when the card reader UI is displayed.
    override fun onReaderDisplayed() {}

    // Purpose: This function is called when the card reader UI is dismissed.
    override fun onReaderDismissed() {}
}
