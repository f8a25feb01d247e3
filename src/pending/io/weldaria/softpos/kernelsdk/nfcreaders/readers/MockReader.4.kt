package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A mock card reader implementation for testing and development purposes.
 *
 * This class simulates NFC card reading behavior without requiring real hardware
 * by offering predefined mock cards in a dialog.
 *
 * @param readerName Identifier for this reader instance
 * @param mockCards List of predefined mock cards available for simulation
 * @param cardListener Optional external listener for card events
 * @param coroutineScope Coroutine scope for managing asynchronous operations
 */
class MockReader(
    readerName: String,
    mockCards: List<IMockCard>,
    cardListener: CardListener? = null,
    coroutineScope: CoroutineScope,
) : NfcReader {

    // Configuration properties
    private var dialog: AlertDialog? = null
    private var mockCard: IMockCard? = null
    private var cardListener: CardListener? = null
    @JvmField
    var readerName: String = "NO_NAME"
    private val coroutineScope: CoroutineScope

    /**
     * Initializes the mock reader with specified configuration.
     *
     * @param readerName Unique identifier for the reader
     * @param mockCards Available cards for simulation
     * @param cardListener Optional listener for card events
     * @param coroutineScope Scope for async operations
     */
    init {
        this.readerName = readerName
        MockReader.mockCards = mockCards
        this.cardListener = cardListener
        this.coroutineScope = coroutineScope
    }

    /**
     * Enables the mock reader: after a short delay, the mock cards are offered
     * in a dialog on the main thread.
     *
     * @param activity Activity context needed for dialog display
     */
    override fun enableReader(activity: Activity) {
        coroutineScope.launch {
            delay(300)
            withContext(Dispatchers.Main) {
                dialog = AlertDialog.Builder(activity)
                    .setItems(mockCards.map { it.toString() }.toTypedArray()) { _, which ->
                        mockCard = mockCards[which]
                    }
                    .create()
                dialog?.show()
            }
        }
    }

    /**
     * Stops all active reader components and cleans up resources.
     *
     * @param activity Activity context for accessing resources
     */
    override fun stop(activity: Activity) {
        // Drop the reference to the open dialog if any
        dialog?.let {
            dialog = null
        }

        // Notify listener of stop completion
        cardListener?.onReaderStopped(this)

        // Clean up card listener reference
        this.cardListener = null
    }

    /**
     * Sets the external card listener for handling card events.
     *
     * @param listener The card listener implementation
     */
    override fun setCardListener(listener: CardListener) {
        this.cardListener = listener
    }

    companion object {
        // Mock cards shared by all reader instances
        private lateinit var mockCards: List<IMockCard>
    }
}
