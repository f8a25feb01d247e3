/*
 * Starts the QR payment screen. It creates a random session id, registers the caller's callbacks
 * for that id and starts the shared QR UI state under it. It then launches ReaderStateActivity,
 * passing the id and all payment and layout settings as intent extras. A close handler in
 * CallbackRegistry, keyed by the same id, reports onUiClosed and removes both registrations. Later
 * state updates must pass the returned id to QrUiStateManager.
 */
package io.weldaria.softpos.reader_ui

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import io.weldaria.softpos.R
import io.weldaria.softpos.reader_ui.utils.CallbackRegistry
import io.weldaria.softpos.reader_ui.utils.PinPosition
import io.weldaria.softpos.reader_ui.utils.SupportSecondDisplay
import java.util.UUID

/**
 * Delegate for showing QR payment UI. Launches ReaderStateActivity for the QR flow.
 */
object QrPaymentUIDelegate {
  @JvmStatic
  @JvmOverloads
  fun showQrPayment(
    activity: Activity,
    qrContent: String,
    transactionId: String,
    amount: String,
    kernelCurrencyCode: Int,
    environment: String,
    countryCode: String? = null,
    transactionType: String? = null,
    enableUiDismiss: Boolean = true,
    uiDockPosition: UiDockPosition = UiDockPosition.BOTTOM_CENTER,
    uiPresentationMode: UiPresentationMode = UiPresentationMode.SHEET,
    supportSecondDisplay: SupportSecondDisplay = SupportSecondDisplay.DISABLE,
    pinPosition: PinPosition = PinPosition.PRIMARY,
    secondDisplayDockPosition: UiDockPosition? = null,
    callbacks: io.weldaria.softpos.reader_ui.QrUiCallbacks
  ): String {
    val sessionId = UUID.randomUUID().toString()
    QrUiSessionRegistry.register(sessionId, callbacks)
    // startSession replaces any active session, so after a second QR launch, updates made with the
    // earlier id are ignored.
    QrUiStateManager.startSession(sessionId)
    
    // Clean up the session once the UI is closed
    CallbackRegistry.register(
      sessionId,
      { },
      { _, _ ->
        callbacks.onUiClosed(sessionId, transactionId)
        QrUiSessionRegistry.clear(sessionId)
        // closeSession resets state only if this id is still active, so closing an older session
        // cannot wipe a newer one.
        QrUiStateManager.closeSession(sessionId)
      }
    )

    val intent = Intent(activity, ReaderStateActivity::class.java).apply {
        putExtra("flowType", "qr")
      // The same id goes under both keys, linking the activity to its CallbackRegistry entry and
      // to its state session.
      putExtra("callbackKey", sessionId)
        putExtra("session_id", sessionId)
      putExtra("enableUiDismiss", enableUiDismiss)
      putExtra("ui_dock_position", uiDockPosition.name)
      putExtra("ui_presentation_mode", uiPresentationMode.name)
      putExtra("supportSecondDisplay", supportSecondDisplay.name)
      putExtra("pinPosition", pinPosition.name)
      // When no dock position is given the extra is left out entirely.
      secondDisplayDockPosition?.let { 
        putExtra("secondDisplayDockPosition", it.name) 
      }
      putExtra("qrContent", qrContent)
      putExtra("qrTransactionId", transactionId)
      putExtra("qrAmount", amount)
      putExtra("qrCountry", countryCode)
      putExtra("qrTransactionType", transactionType)
      putExtra("kernelCurrencyCode", kernelCurrencyCode)
      putExtra("environment", environment)
    }

    // Full-screen mode keeps the default transition; every other mode slides up on enter and down
    // on exit.
    val options = if (uiPresentationMode == UiPresentationMode.FULL_SCREEN) null
    else ActivityOptions.makeCustomAnimation(
      activity.applicationContext,
      R.anim.reader_core_slide_up_enter,
      R.anim.reader_core_slide_down_exit
    )
    activity.startActivity(intent, options?.toBundle())

    return sessionId
  }
}
