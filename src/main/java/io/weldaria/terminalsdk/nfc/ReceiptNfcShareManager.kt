/*
 * Runs a single process-wide receipt sharing session over NFC host card emulation. start validates
 * the URL and the device, then under a lock replaces the session and listener, enables and starts
 * ReceiptNfcShareService with the URL, and may schedule a timeout that calls stop. stop, the
 * timeout and an exception during start clear the shared state and disable the service component
 * again. Every listener callback is posted to the main looper, with the listener read under the
 * lock first so that a later stop cannot null it before the callback runs.
 */
package io.weldaria.terminalsdk.nfc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Handler
import android.os.Looper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

object ReceiptNfcShareManager {

    private const val TAG = "ReceiptNfcTrace"

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards session, listener, timeoutRunnable and sessionCounter; cancelTimeout assumes its
     * caller already holds it.
     */
    private val lock = Any()

    private var session: ReceiptNfcShareSession? = null
    private var listener: ReceiptNfcShareListener? = null
    private var timeoutRunnable: Runnable? = null
    /**
     * Incremented once per start that passes validation, so the first session gets id 1 and each
     * later start gets a higher id.
     */
    private var sessionCounter = 0L

    fun start(
        context: Context,
        receiptUrl: String,
        timeoutMillis: Long,
        listener: ReceiptNfcShareListener?
    ): Boolean {
        log("start requested timeoutMillis=$timeoutMillis receiptUrl=$receiptUrl")
        val validatedUrl = ReceiptNfcPayload.validateUrl(receiptUrl)
            .onFailure {
                log("start failed invalid url message=${it.message}")
                postFailure(
                    listener,
                    ReceiptNfcShareFailure.InvalidUrl(it.message ?: "Invalid receipt URL")
                )
                // A non-local return from start, allowed because onFailure is inline; any existing
                // session is left untouched.
                return false
            }
            .getOrThrow()

        if (!context.supportsReceiptNfcShare(requireEnabled = false)) {
            log("start failed unsupported HCE device")
            postFailure(listener, ReceiptNfcShareFailure.UnsupportedDevice)
            return false
        }

        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        if (nfcAdapter == null || !nfcAdapter.isEnabled) {
            log("start failed NFC disabled")
            postFailure(listener, ReceiptNfcShareFailure.NfcDisabled)
            return false
        }

        // Replacing the session cancels the previous timeout, so an older timer cannot stop the
        // new session; the previous listener is replaced without an onStopped call.
        synchronized(lock) {
            cancelTimeout()
            sessionCounter++
            session = ReceiptNfcShareSession(
                id = sessionCounter,
                url = validatedUrl
            )
            this.listener = listener
            log("session state updated sessionId=$sessionCounter activeUrl=$validatedUrl")
        }

        runCatching {
            setComponentEnabled(context, true)
            log("HCE service component enabled")
            val intent = Intent(context, ReceiptNfcShareService::class.java)
                .putExtra("io.weldaria.terminalsdk.nfc.RECEIPT_URL", validatedUrl)
            context.startService(intent)
            log("HCE service startService called")

            // Zero or a negative value disables the timeout, leaving the session active until
            // stop.
            if (timeoutMillis > 0) {
                scheduleTimeout(context, timeoutMillis)
            }

            mainHandler.post {
                listener?.onStarted()
            }
            log("start completed")
        }.onFailure {
            log("start failed exception=${it.message}")
            // Rolls back the state set above so that a failed start leaves no active session.
            clearSession()
            setComponentEnabled(context, false)
            postFailure(
                listener,
                ReceiptNfcShareFailure.GeneralFailure(it.message ?: "Failed to start NFC sharing")
            )
            return false
        }

        return true
    }

    fun stop(context: Context) {
        log("stop requested")
        // The listener is captured before clearing so that onStopped still reaches it after the
        // fields are nulled.
        val currentListener = synchronized(lock) {
            cancelTimeout()
            val existingListener = listener
            session = null
            listener = null
            log("session cleared")
            existingListener
        }

        // A failure from stopService is discarded so that the component still gets disabled and
        // onStopped still fires.
        runCatching {
            context.stopService(Intent(context, ReceiptNfcShareService::class.java))
            log("HCE service stopService called")
        }
        setComponentEnabled(context, false)
        log("HCE service component disabled")

        mainHandler.post {
            currentListener?.onStopped()
        }
    }

    internal fun currentSession(): ReceiptNfcShareSession? = synchronized(lock) {
        session
    }

    /**
     * Reports a share without ending the session, so each call during one session posts its own
     * onShared.
     */
    fun notifyShared() {
        log("shared notification received from APDU processor")
        val currentListener = synchronized(lock) {
            listener
        }

        mainHandler.post {
            currentListener?.onShared()
        }
    }

    fun notifyServiceFailure(message: String) {
        log("service failure message=$message")
        val currentListener = synchronized(lock) {
            listener
        }
        postFailure(currentListener, ReceiptNfcShareFailure.GeneralFailure(message))
    }

    private fun clearSession() {
        synchronized(lock) {
            cancelTimeout()
            session = null
            listener = null
        }
    }

    private fun scheduleTimeout(context: Context, timeoutMillis: Long) {
        val appContext = context.applicationContext
        // Holds the application context so that a pending timeout keeps no reference to the
        // caller's context.
        val runnable = Runnable {
            onTimeout(appContext)
        }
        // Stored under the lock so that a later start or stop can remove it from the handler.
        synchronized(lock) {
            timeoutRunnable = runnable
        }
        mainHandler.postDelayed(runnable, timeoutMillis)
        log("timeout scheduled timeoutMillis=$timeoutMillis")
    }

    private fun onTimeout(context: Context) {
        log("timeout reached; stopping receipt NFC share")
        stop(context)
    }

    /**
     * Must run inside synchronized(lock); every caller in this object does so.
     */
    private fun cancelTimeout() {
        timeoutRunnable?.let {
            mainHandler.removeCallbacks(it)
            log("timeout cancelled")
        }
        timeoutRunnable = null
    }

    private fun setComponentEnabled(context: Context, enabled: Boolean) {
        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }

        // DONT_KILL_APP keeps the app process alive when the component state changes.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, ReceiptNfcShareService::class.java),
            state,
            PackageManager.DONT_KILL_APP
        )
    }

    private fun postFailure(listener: ReceiptNfcShareListener?, failure: ReceiptNfcShareFailure) {
        log("notifying failure=$failure")
        mainHandler.post {
            listener?.onFailure(failure)
        }
    }

    private fun log(message: String) {
        if (LoggerEnabler.enableLogs) {
            Timber.tag(TAG).d("manager $message")
        }
    }
}
