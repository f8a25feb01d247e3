/*
 * Keeps the state of one QPOSService-backed NFC reader and exposes it through static companion
 * accessors for its scope, ready flag and card listener. initReader packs the reader and reset
 * flag into an array and passes it to routeCall with the process id, CPU time, memory limit and a
 * random value.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Process
import com.dspread.xpos.QPOSService
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * The private constructor means only this class and its companion can create instances.
 */
class DspreadReader private constructor() : NfcReader {
    private var usbDevice: UsbDevice? = null
    var label: String? = null
    /**
     * Reading this through getScope before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var context: Context
    private var posService: QPOSService? = null
    private lateinit var responseChannel: Channel<ByteArray>
    private var cardListener: CardListener? = null
    /**
     * Starts false, so isConnected reports false until something sets it.
     */
    private var ready = false

    companion object {

        @JvmStatic
        fun getScope(myReader: DspreadReader): CoroutineScope {
            return myReader.scope
        }

        @JvmStatic
        fun isConnected(myReader: DspreadReader): Boolean {
            return myReader.ready
        }

        @JvmStatic
        fun getCardListener(reader: DspreadReader): CardListener? {
            return reader.cardListener
        }

        // Forwards the reader and flag to the shared routed entry point.
        @JvmStatic
        fun initReader(myReader: DspreadReader, reset_reader: Boolean) {
            val args = arrayOf<Any>(myReader, reset_reader)
            // toInt keeps only the low 32 bits of the Long result.
            val cpuTime = Process.getElapsedCpuTime().toInt()
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            routeCall(Process.myPid(), args, -2101667892,
                maxMemory, 2101667892, Random().nextInt(), cpuTime)
        }

    }

}
