/*
 * Defines an NFC reader tied to one USB device, built from an Android context and a coroutine job.
 * A nested singleton holds USB-side state that two init methods fill in.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob

class DspreadReader(
    private val context: Context,
    private val job: CompletableJob,
    private val usbDevice: UsbDevice
) : NfcReader {
   /**
    * Companion fields are shared by every DspreadReader instance, not kept per device.
    */
   companion object {
      private var encodedStrings : ByteArray? = null
      private var savedResult : Int = 0
   }
   
   /**
    * Being an object, USBClass keeps one copy of this state for the whole process.
    */
   object USBClass {
      private var marker : Char = '\u0000'
      private lateinit var usbManager : UsbManager
      private var lastScanTime : Long = 0L
      private var requestCode : Int = 0
      private var scanFlags : Int = 0
      /**
       * Reading buffer before initTable assigns it throws UninitializedPropertyAccessException.
       */
      private lateinit var buffer : ByteArray
      
      fun initConstants() {
         lastScanTime = -709016144122161426L
         scanFlags = -845883666
         marker = '\u8897'
      }
      
      // Copies the fixed-size encoded table into the buffer.
      fun initTable() {
         try {
            val payload = ""
            val data = ByteArray(1944)
            System.arraycopy(payload.toByteArray(charset("ISO-8859-1")), 0, data, 0, 1944)
            buffer = data
            // Set only after buffer is assigned, so a failed copy leaves requestCode unchanged.
            requestCode = 171
         } catch (error: Throwable) {
            // Any Throwable from the copy goes to rethrow, and its result is thrown.
            throw rethrow(error)
         }
      }
   }
   /**
    * Reading label before it is assigned throws UninitializedPropertyAccessException.
    */
   lateinit var label: String
}
