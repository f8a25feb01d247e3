/*
 * Flattens a DeviceInfo snapshot, its first cell entry and the host app's package metadata into
 * string-keyed maps of tag values. asTags first writes the fields it always includes, turning
 * non-string values into text with toString. It then adds optional fields only when they are
 * present, and finally merges the cell tags built by toMinimalTags. getHostAppInfo reads the
 * package manager on its own and gives an empty map on any exception. Small helpers turn integer
 * and CellIdentity MCC/MNC values into nullable strings.
 */
package io.weldaria.terminalsdk.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import androidx.core.content.pm.PackageInfoCompat

/**
 * Keys are snake_case except simSerialNumber and wifiMacAddress, which keep camelCase. Cell tags
 * all start with cell_, so they cannot overwrite the device keys put here.
 */
internal fun DeviceInfo.asTags(): Map<String, String> = buildMap<String, String> {
    // Always-present fields
    put("os_name", os_name)
    put("os_version", os_version)
    put("brand", brand)
    put("model", model)
    put("archs", archs.joinToString(","))
    put("battery_level", battery_level)
    put("battery_temperature", battery_temperature.toString())
    put("boot_time", boot_time)
    put("charging", charging.toString())
    put("connection_type", connection_type)
    put("family", family)
    put("free_memory", free_memory)
    put("free_storage", free_storage)
    // android_id, ssid and bssid are stored as returned by hashTag, while serial, imei,
    // simSerialNumber and wifiMacAddress are stored as returned by preview, not as read.
    put("android_id", hashTag(android_id))
    put("language", language)
    put("locale", locale)
    put("low_memory", low_memory.toString())
    put("manufacturer", manufacturer)
    put("memory_size", memory_size)
    put("model_id", model_id)
    put("device", device)
    put("online", online.toString())
    put("orientation", orientation)
    put("processor_count", processor_count.toString())
    put("processor_frequency_mhz", processor_frequency_mhz.toString())
    put("screen_density", screen_density.toString())
    put("screen_dpi", screen_dpi.toString())
    put("screen_height_pixels", screen_height_pixels.toString())
    put("screen_resolution", screen_resolution)
    put("screen_width_pixels", screen_width_pixels.toString())
    put("simulator", simulator.toString())
    put("storage_size", storage_size)
    put("timezone", timezone)
    put("api_level", api_level.toString())
    put("kernel_version", kernel_version)
    put("build_fingerprint", build_fingerprint)
    put("board", board)
    put("bootloader", bootloader)
    put("display", display)
    put("hardware", hardware)
    put("product", product)
    put("build_type", build_type)
    put("build_user", build_user)

    // Optional fields — omitted when null or blank
    sim_operator_name?.takeIf { it.isNotBlank() }?.let { put("sim_operator_name", it) }
    sim_country?.takeIf { it.isNotBlank() }?.let { put("sim_country", it) }
    phone_type?.takeIf { it.isNotBlank() }?.let { put("phone_type", it) }
    ssid?.takeIf { it.isNotBlank() }?.let { put("ssid", hashTag(it)) }
    bssid?.takeIf { it.isNotBlank() }?.let { put("bssid", hashTag(it)) }
    // rssi is only null-checked, so any present value, including 0, is written through toString.
    rssi?.let { put("rssi", it.toString()) }
    serial?.takeIf { it.isNotBlank() }?.let { put("serial", preview(it)) }
    imei?.takeIf { it.isNotBlank() }?.let { put("imei", preview(it)) }
    simSerialNumber?.takeIf { it.isNotBlank() }?.let { put("simSerialNumber", preview(it)) }
    wifiMacAddress?.takeIf { it.isNotBlank() }?.let { put("wifiMacAddress", preview(it)) }

    // Always-present uptime
    put("uptime", uptime)

    // Spread minimal cell fields
    cellInfo?.toMinimalTags()?.let { putAll(it) }
}

/**
 * Returns a compact tag map containing only signal-relevant fields of the first cell.
 */
internal fun CellInfoList.toMinimalTags(): Map<String, String> {
    // Only the first item is used, and an empty list gives an empty map, so asTags then adds no
    // cell_ keys at all.
    val primary = items.firstOrNull() ?: return emptyMap()
    return buildMap {
        // cell_type is always set once a first item exists, while every other key below depends on
        // a nullable value.
        put("cell_type", primary.type)
        primary.mcc?.takeIf { it.isNotBlank() }?.let { put("cell_mcc", it) }
        primary.mnc?.takeIf { it.isNotBlank() }?.let { put("cell_mnc", it) }
        // cell_id is hashed rather than sent as-is
        primary.cellId?.let { put("cell_id", hashTag(it.toString())) }
        // rsrp, rssi and level are checked separately, so partial signal data yields only the
        // matching tags.
        primary.signal.rsrp?.let { put("cell_rsrp", it.toString()) }
        primary.signal.rssi?.let { put("cell_rssi", it.toString()) }
        primary.signal.level?.let { put("cell_signal_level", it.toString()) }
    }
}

internal fun Context.getHostAppInfo(): Map<String, String> {
    val pm = packageManager
    val pkg = packageName
    return try {
        // Flags of 0 request no extra data such as signatures or permissions.
        val pi = pm.getPackageInfo(pkg, 0)
        val ai = pi.applicationInfo

        // versionName may be null and falls back to an empty string. The version code goes through
        // PackageInfoCompat to get a Long on every API level. Debuggable is read from the
        // FLAG_DEBUGGABLE bit of the application flags.
        mapOf(
            "app_package" to pkg,
            "app_version_code" to PackageInfoCompat.getLongVersionCode(pi).toString(),
            "app_version_name" to (pi.versionName ?: ""),
            "app_label" to pm.getApplicationLabel(ai).toString(),
            "app_install_time" to pi.firstInstallTime.toString(),
            "app_update_time" to pi.lastUpdateTime.toString(),
            "app_is_debuggable" to (((ai.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0).toString())
        )
    } catch (_: Exception) {
        // Any exception while building the map, such as a NameNotFoundException, gives an empty
        // result rather than a partial one.
        emptyMap()
    }
}

// Int.MAX_VALUE marks an unavailable legacy MCC; others are zero-padded to three digits
internal fun legacyMccStringOrNull(value: Int): String? =
    if (value == Int.MAX_VALUE) null else value.toString().padStart(3, '0')

@Suppress("UNUSED_PARAMETER")
internal fun legacyMncStringOrNull(value: Int): String? = null

/**
 * Each wrapper returns the identity's MCC or MNC string, or null when the platform reports none.
 * These accessors exist from API 28 onward.
 */
private fun lteMccString(lte: CellIdentityLte): String? =
    lte.mccString

private fun lteMncString(lte: CellIdentityLte): String? =
    lte.mncString

private fun gsmMccString(gsm: CellIdentityGsm): String? =
    gsm.mccString

private fun gsmMncString(gsm: CellIdentityGsm): String? =
    gsm.mncString

private fun wcdmaMccString(wcdma: CellIdentityWcdma): String? =
    wcdma.mccString

private fun wcdmaMncString(wcdma: CellIdentityWcdma): String? =
    wcdma.mncString
