/*
 * Holds one process-wide TerminalSDK reference, set by setSDK and read through getSDK or hasSDK.
 */
package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.TerminalSDK

object SDKManager {
    @Volatile private var sdkInstance: TerminalSDK? = null

    fun setSDK(sdk: TerminalSDK) {
        sdkInstance = sdk
    }

    fun getSDK(): TerminalSDK? = sdkInstance

    fun hasSDK(): Boolean = sdkInstance != null
}
