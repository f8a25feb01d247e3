/*
 * Declares the callbacks that report a Bluetooth device flow: requests to enable Bluetooth,
 * permission outcomes, device discovery through an IntentSender chooser, and connection changes.
 */
package io.weldaria.terminalsdk

import android.content.Intent
import android.content.IntentSender

interface BluetoothObserver {


    fun onRequestEnableBluetooth(enableBluetooth: Intent)
    fun onBluetoothPermissionsDenied()
    fun onRequestBluetoothPermissions()
    fun onDeviceFound(chooserLauncher: IntentSender)
    fun onDeviceConnected(deviceName :String)
    fun onDeviceDisconnected()
    fun onDeviceNotFound()
    fun onFindingDevice()
}
