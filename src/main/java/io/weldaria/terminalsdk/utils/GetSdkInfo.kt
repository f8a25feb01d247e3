/*
 * Reads the terminal SDK version string from the app's manifest meta-data and returns "Unknown"
 * when the key is absent or the lookup throws.
 */
package io.weldaria.terminalsdk.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

fun Activity.getSdkVersion(): String {
    return try {
        // API 33 and later use the flags-object overload, and older versions use the deprecated
        // int form.
        val ai = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        }
        ai.metaData?.getString("io.weldaria.terminalsdk.terminal_sdk_version") ?: "Unknown"
    } catch (e: Exception) {
        TerminalLogger.d("failed to read terminal sdk version")
        "Unknown"
    }
}
