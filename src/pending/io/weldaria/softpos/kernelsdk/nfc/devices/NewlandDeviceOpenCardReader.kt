/*
 * Opens the Newland card reader for the given card types on the IO scope with a value of 60 and
 * readerParameters, and registers this object as the reader's listener.
 */
package io.weldaria.softpos.kernelsdk.nfc.devices

import android.app.Activity
import android.util.Log
import com.newland.nsdk.core.api.common.cardreader.CardReaderListener
import com.newland.nsdk.core.api.common.cardreader.CardType
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class NewlandDevice(activity: Activity) : io.weldaria.softpos.kernelsdk.nfc.WeldariaDeviceManager(), CardReaderListener {

    private fun openCardReader(cardTypes: Array<CardType>) {
        ioScope.launch {
            lock.withLock {
                // stopping is checked while the lock is held, so the open is skipped if stopping
                // is already set when the lock is acquired.
                if (!stopping) {
                    try {
                        io.weldaria.softpos.kernelsdk.utils.KernelLogger.logDebug("NewlandDevice opening card reader for ${cardTypes.joinToString()}")

                        cardReader.openCardReader(cardTypes, 60, readerParameters(), this@NewlandDevice)
                        // pending is set only after openCardReader returns; any Throwable, errors
                        // included, clears pending and logs the message at info level and the
                        // stack trace at debug level.
                        pending = true
                    } catch (e: Throwable) {
                        pending = false
                        "NewlandDevice openCardReader failed: ${e.toString()}".let {
                            io.weldaria.softpos.kernelsdk.utils.KernelLogger.logInfo(it)
                            io.weldaria.softpos.kernelsdk.utils.KernelLogger.logDebug(Log.getStackTraceString(e))
                        }
                    }
                }
            }
        }
    }
}
