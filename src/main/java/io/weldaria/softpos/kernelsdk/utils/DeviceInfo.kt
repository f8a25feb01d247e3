package io.weldaria.softpos.kernelsdk.utils

import android.content.Context
import android.os.Build

/**
 * What the crash reports say about the device ([DeviceInfoHelpers.collectDeviceInfo], [toTagMap]).
 */
data class DeviceInfo(
    val osVersion: String,
    val sdkInt: Int,
    val manufacturer: String,
    val brand: String,
    val model: String,
    val device: String,
    val archs: List<String>,
) {
    companion object {
        // Table step of the string decoders that call it; the decoder is not in the tree.
        @JvmStatic
        fun decodeTableChar(value: Char): Char = throw UnsupportedOperationException("hidden decoder not in the tree")
    }
}

/** Reads the device description from [Build]. */
fun DeviceInfoHelpers.collectDeviceInfo(context: Context): DeviceInfo = DeviceInfo(
    osVersion = Build.VERSION.RELEASE ?: "",
    sdkInt = Build.VERSION.SDK_INT,
    manufacturer = Build.MANUFACTURER ?: "",
    brand = Build.BRAND ?: "",
    model = Build.MODEL ?: "",
    device = Build.DEVICE ?: "",
    archs = Build.SUPPORTED_ABIS?.toList() ?: emptyList(),
)

/** The device description as crash-report tags. */
fun toTagMap(info: DeviceInfo): Map<String, String> = linkedMapOf(
    "os_version" to info.osVersion,
    "os_sdk" to info.sdkInt.toString(),
    "manufacturer" to info.manufacturer,
    "brand" to info.brand,
    "model" to info.model,
    "device" to info.device,
    "archs" to info.archs.joinToString(","),
)

/**
 * Tags naming the host app (package, version); empty when the package data cannot be read.
 */
fun getDeviceTags(context: Context): Map<String, String> = try {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    @Suppress("DEPRECATION")
    linkedMapOf(
        "app_package" to context.packageName,
        "app_version_name" to (info.versionName ?: ""),
        "app_version_code" to info.versionCode.toString(),
    )
} catch (_: Exception) {
    emptyMap()
}
