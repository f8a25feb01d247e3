/*
 * Runs a VAS read over NFC for one merchant and reports each stage through the callback. At
 * construction, a coroutine on the given dispatcher resolves the device manager and claims the
 * shared NFC session from NfcSessionManager. It then registers the card listener, starts polling
 * and reports Waiting. If the device can't be resolved or the session is already claimed, it
 * reports a null Result instead. A contactless stop code passed to the listener's onError launches
 * a second coroutine, which parses the VAS data, reports it and releases the session.
 */
package io.weldaria.softpos.kernelsdk

import android.app.Activity
import io.weldaria.softpos.kernelsdk.data.CardType
import io.weldaria.softpos.kernelsdk.nfc.CardListener
import io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager
import io.weldaria.softpos.kernelsdk.nfc.NfcSessionManager
import io.weldaria.softpos.kernelsdk.utils.KernelLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VasReader(
    private val merchant: VasMerchant,
    private val activity: Activity,
    private val isEmulator: Boolean,
    private val callBack: VasCallBack,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    companion object {
        init {
            System.loadLibrary("")
        }

        @JvmStatic
        external fun B(data: Any?, fileSize: Any?)

        /** The decoders' cursor step, called under this name by the device decoders: it is [B]. */
        @JvmStatic
        fun advancePairCursor(first: Any?, second: Any?) = B(first, second)
    }
    private var deviceManager: WeldariaDeviceManager? = null

    /**
     * Parent of every coroutine this reader launches, so both the setup and the read belong to one
     * job.
     */
    private val job = Job()
    private val scope = CoroutineScope(dispatcher + job)
    private val sessionActive = AtomicBoolean(false)

    private val cardListener =
        object : CardListener {
            override fun onCardLost() {
                sessionActive.set(true)
            }

            // Only stop codes that map to CONTACTLESS start a read; every other card type is
            // ignored.
            override fun onError(stopCode: Int) {
                when (CardType.getType(stopCode)) {
                    CardType.CONTACTLESS -> startNfcCommunication()
                    else -> {}
                }
            }
        }

    init {
        scope.launch {
            val appContext = activity.applicationContext
            deviceManager = WeldariaDeviceManager.getInstance(appContext, isEmulator)
            if (deviceManager == null) {
                KernelLogger.logVerbose("VasReader unable to resolve device")
                callBack.updateState(VasState.Result(null))
                return@launch
            }

            // The session is claimed only after the device resolves, so the early return above has
            // nothing to release.
            if (!NfcSessionManager.tryAcquire(this@VasReader)) {
                KernelLogger.logVerbose("VasReader session already active")
                callBack.updateState(VasState.Result(null))
                return@launch
            }

            // If setup throws, the session is released before rethrowing so no claim is left
            // without polling behind it.
            try {
                deviceManager?.setCardListener(cardListener)
                deviceManager?.startPolling(false, activity)
                deviceManager?.startPolling(true, activity)
                callBack.updateState(VasState.Waiting)
            } catch (t: Throwable) {
                NfcSessionManager.release(this@VasReader)
                throw t
            }
        }
    }

    private fun startNfcCommunication(): Job {
        // The finally block releases the session whether parsing succeeds, throws or is cancelled.
        return scope.launch {
            try {
                callBack.updateState(VasState.Reading)
                val vas = VasParser.parseVas(deviceManager, merchant)
                KernelLogger.logInfo("VasReader result = ${vas?.data}")
                callBack.updateState(VasState.Result(vas))
                deviceManager?.bindActivity(activity)
            } finally {
                NfcSessionManager.release(this@VasReader)
            }
        }
    }
}
