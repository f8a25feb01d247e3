/*
 * Collects a one-off snapshot of an Android device (battery, memory, storage, display, network,
 * telephony, nearby cells and build fields) into a DeviceInfo, then flattens it into string tag
 * maps. getDeviceInfo queries system services and files in turn. It wraps calls that can fail or
 * need permissions so they fall back to null, -1, 0 or fixed strings, and passes every value
 * positionally to the DeviceInfo constructor. asTags turns that object into a flat map, drops
 * blank optional values, passes identifiers through hashTag or preview, and appends first-cell
 * tags from toMinimalTags. getHostAppInfo reports the host package separately, and the
 * mccCompat/mncCompat overloads choose between API 28 string getters and legacy numeric fields;
 * nothing is cached, so each call reads fresh values.
 */
package io.weldaria.terminalsdk.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Insets
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.CellIdentityNr
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import android.content.pm.ApplicationInfo
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import androidx.core.content.pm.PackageInfoCompat

object DeviceInfoHelpers {

    /**
     * Reads each source once and returns a DeviceInfo built from positional arguments, so their
     * order must match the constructor's parameter order; swapping two String arguments still
     * compiles. Battery, kernel, IMEI, SIM serial, cell, MAC and IP failures are absorbed here,
     * but exceptions from the other lookups, such as Build.getSerial errors other than
     * SecurityException, reach the caller.
     */
    internal fun getDeviceInfo(context: Context): DeviceInfo {
        val runtime = Runtime.getRuntime()

        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)

        val storagePath = Environment.getDataDirectory().path
        val statFs = StatFs(storagePath)

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last Intent without subscribing, so nothing needs unregistering; the result may be null,
        // which the fallbacks below handle.
        val batteryStatus = context.registerReceiver(
            null,
            android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED)
        )

        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Guards against a missing extra and a zero scale. For example, level 45 with scale 100
        // gives 45.0, later formatted as "45%", while a missing level gives -1 and "-1%".
        val batteryPct = if (level < 0 || scale <= 0) -1f else (level / scale.toFloat()) * 100f

        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5. With no battery
        // intent the value is -1, and with a missing extra it is 0.0.
        val temperature =
            batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)?.div(10f) ?: -1f

        val plugged = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        // A null plugged value (no battery intent) or any power source other than these three
        // counts as not charging.
        val batteryIsCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS

        val displayMetrics = getDisplayMetrics(context)

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)

        // Wi-Fi is tested first, so a network that reports both transports is "wifi". Ethernet or
        // other transports give "unknown", and null capabilities, meaning no active network, give
        // "none" and later the offline flag.
        val connectionType = when {
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "unknown"
        }

        // Wall-clock time minus the time since boot, deep sleep included, gives the boot instant,
        // which the return step prints as an ISO-8601 UTC string; changing the wall clock shifts
        // the result.
        val bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime()

        val locale = Locale.getDefault()

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // Takes only the first line of /proc/version. An empty file gives "Unknown" and an
        // unreadable one gives "Unavailable".
        val kernelVersion = try {
            File("/proc/version").bufferedReader().use { it.readLine() ?: "Unknown" }
        } catch (e: Exception) {
            "Unavailable"
        }

        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperatorName = telephonyManager.simOperatorName
        val simCountryIso = telephonyManager.simCountryIso
        val phoneType = when (telephonyManager.phoneType) {
            TelephonyManager.PHONE_TYPE_GSM -> "GSM"
            TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
            TelephonyManager.PHONE_TYPE_SIP -> "SIP"
            TelephonyManager.PHONE_TYPE_NONE -> "NONE"
            else -> "UNKNOWN"
        }
        // Reading the IMEI, like the SIM serial below, needs privileged phone-state access; a
        // SecurityException or any other failure yields null instead of aborting the snapshot.
        val deviceId = try {
             telephonyManager.imei
        } catch (e: Exception) {
            null
        }

        val simSerial = try {
            telephonyManager.simSerialNumber
        } catch (e: Exception) {
            null
        }

        val cellInfo = mutableListOf<CellInfo>()
        // One try covers the whole loop, so an exception on one cell stops the loop while keeping
        // entries already added, because cellInfo is filled in place. A null allCellInfo leaves
        // the list empty.
        try {
            // Cell types other than LTE, GSM, WCDMA and NR map to null in the else branch and are
            // skipped by the add below.
            telephonyManager.allCellInfo?.forEach { info ->
                val parsed = when (info) {
                    is CellInfoLte -> {
                        val id = info.cellIdentity.ci
                        val tac = info.cellIdentity.tac
                        val mncStr = mncCompat(info.cellIdentity)
                        val mccStr = mccCompat(info.cellIdentity)
                        val signal = CellSignal(
                            rsrp = info.cellSignalStrength.rsrp,
                            rsrq = info.cellSignalStrength.rsrq,
                            rssi = info.cellSignalStrength.rssi,
                            level = info.cellSignalStrength.level
                        )
                        CellInfo(
                            type = "LTE",
                            cellId = id,
                            tac = tac,
                            mnc = mncStr,
                            mcc = mccStr,
                            signal = signal
                        )
                    }

                    is CellInfoGsm -> {
                        val id = info.cellIdentity.cid
                        val lac = info.cellIdentity.lac
                        val mncStr = mncCompat(info.cellIdentity)
                        val mccStr = mccCompat(info.cellIdentity)
                        val signal = CellSignal(
                            asuLevel = info.cellSignalStrength.asuLevel,
                            dbm = info.cellSignalStrength.dbm,
                            level = info.cellSignalStrength.level,
                            ber = info.cellSignalStrength.bitErrorRate
                        )
                        CellInfo(
                            type = "GSM",
                            cellId = id,
                            lac = lac,
                            mnc = mncStr,
                            mcc = mccStr,
                            signal = signal
                        )
                    }

                    is CellInfoWcdma -> {
                        val signalStrength = info.cellSignalStrength
                        val id = info.cellIdentity.cid
                        val lac = info.cellIdentity.lac
                        val mncStr = mncCompat(info.cellIdentity)
                        val mccStr = mccCompat(info.cellIdentity)
                        // Builds the WCDMA signal positionally: the first six slots are null and
                        // the last four receive dbm, ecNo, asuLevel and level in the CellSignal
                        // constructor's order. ecNo is read only on API 30 and above, where that
                        // getter exists.
                        val signal = CellSignal(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            signalStrength.dbm,
                            if (android.os.Build.VERSION.SDK_INT >= 30) signalStrength.ecNo else null,
                            signalStrength.asuLevel,
                            signalStrength.level
                        )
                        CellInfo(
                            type = "WCDMA",
                            cellId = id,
                            lac = lac,
                            mnc = mncStr,
                            mcc = mccStr,
                            signal = signal
                        )
                    }

                    is CellInfoNr -> {
                        // Safe casts keep the branch from throwing: a failed cast leaves the
                        // identity fields null and the signal level 0. The NR cell ID is a Long
                        // and is narrowed here with toInt.
                        val identity = info.cellIdentity as? CellIdentityNr
                        val strength = info.cellSignalStrength as? CellSignalStrengthNr

                        CellInfo(
                            type = "NR",
                            cellId = identity?.nci?.toInt(),
                            tac = identity?.tac,
                            mnc = identity?.mncString,
                            mcc = identity?.mccString,
                            signal = CellSignal(
                                ssRsrp = strength?.ssRsrp,
                                ssRsrq = strength?.ssRsrq,
                                ssSinr = strength?.ssSinr,
                                level = strength?.level ?: 0
                            )
                        )
                    }

                    else -> null
                }

                parsed?.let {
                    cellInfo.add(
                        it
                    )
                }
            }
        } catch (e: Exception) {
            /* ignore */
        }

        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        val wifi = wifiManager.connectionInfo

        // Android wraps UTF-8 SSIDs in double quotes, so "\"Shop\"" becomes Shop; trim removes
        // quote characters only at the two ends.
        val ssid = wifi.ssid?.trim('"')

        val bssid = wifi.bssid

        val rssi = wifi.rssi

        val macAddress: String? = try {
            wifi.macAddress
        } catch (e: Exception) {
            null
        }

        // Flattens every address of every interface and keeps the first one that is not loopback
        // and contains no colon. Since IPv6 text always contains ':', this is the first IPv4
        // address in enumeration order. A null enumeration or any other error gives null.
        val ipAddress = try {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .flatMap { netIf ->
                    Collections.list(netIf.inetAddresses)
                }
                .firstOrNull {
                    !it.isLoopbackAddress && it.hostAddress.indexOf(':') < 0
                }
                ?.hostAddress
        } catch (e: Exception) {
            null
        }

        val deviceUptime = getDeviceUptime()

        // Only SecurityException is caught here, so the serial is null without permission, while
        // any other error propagates out of getDeviceInfo.
        val serialNumber = try {
            @Suppress("HardwareIds")
            Build.getSerial()
        } catch (e: SecurityException) {
            null
        }

        val supportedAbis = Build.SUPPORTED_ABIS
        val supportedAbisList = supportedAbis.toList()

        // Marks the device as a simulator when the build fingerprint contains "generic" or the
        // product name contains "sdk".
        val isEmulator = Build.FINGERPRINT.contains("generic") || Build.PRODUCT.contains("sdk")

        // Any orientation other than portrait, including undefined, is reported as "landscape".
        val orientation =
            if (context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"

        // Memory and storage sizes are bytes divided by 2^30 and printed with one decimal in the
        // English locale so the separator is always a dot; 3221225472 bytes reads "3.0 GiB".
        // Build.BRAND fills two positions.
        return DeviceInfo(
            "android",
            // --- System Version ---
            Build.VERSION.RELEASE,
            Build.BRAND,
            // --- Device Model ---
            "${Build.MODEL} (${Build.ID})",
            // --- CPU Architecture ---
            supportedAbisList,
            // --- Battery Level ---
            String.format(Locale.ENGLISH, "%.0f%%", batteryPct),
            temperature,
            // --- Boot Time ---
            Date(bootTimeMillis).toInstant().toString(),
            // --- Charging Status ---
            batteryIsCharging,
            // --- Connection Type ---
            connectionType,
            Build.BRAND,
            // --- Available Memory ---
            String.format(
                Locale.ENGLISH,
                "%.1f GiB",
                memoryInfo.availMem / 1073741824.0
            ),
            // --- Available Internal Storage ---
            String.format(
                Locale.ENGLISH,
                "%.1f GiB",
                statFs.availableBytes / 1073741824.0
            ),
            // --- ID ---
            androidId,
            // --- Language ---
            locale.language,
            // --- Locale ---
            locale.toString(),
            // --- Is Low Memory ---
            memoryInfo.lowMemory,
            // --- Manufacturer ---
            Build.MANUFACTURER,
            // --- Total RAM ---
            String.format(
                Locale.ENGLISH,
                "%.1f GiB",
                memoryInfo.totalMem / 1073741824.0
            ),
            // --- Build.ID ---
            Build.ID,
            // --- Build.DEVICE ---
            Build.DEVICE,
            // --- Network Connection Status ---
            capabilities != null,
            // --- Orientation ---
            orientation,
            // --- Available Processors ---
            runtime.availableProcessors(),
            // --- CPU Max Frequency (MHz) ---
            getCpuMaxFrequencyMhz(),
            displayMetrics.density,
            displayMetrics.densityDpi,
            displayMetrics.heightPixels,
            "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}",
            displayMetrics.widthPixels,
            isEmulator,
            // --- Total Internal Storage ---
            String.format(
                Locale.ENGLISH,
                "%.1f GiB",
                statFs.totalBytes / 1073741824.0
            ),
            // --- Timezone ---
            TimeZone.getDefault().id,
            // --- SDK Version ---
            Build.VERSION.SDK_INT,
            // --- Kernel Version ---
            kernelVersion,
            Build.FINGERPRINT,
            Build.BOARD,
            Build.BOOTLOADER,
            Build.DISPLAY,
            Build.HARDWARE,
            // --- Build.PRODUCT ---
            Build.PRODUCT,
            // --- Build.TYPE ---
            Build.TYPE,
            // --- Build.USER ---
            Build.USER,
            // --- SIM Operator Name ---
            simOperatorName,
            // --- SIM Country ISO ---
            simCountryIso,
            phoneType,
            ssid,
            bssid,
            rssi,
            ipAddress,
            // --- Build serial ---
            serialNumber,
            // --- Active SIM IMEI ---
            deviceId,
            // --- SIM Serial Number ---
            simSerial,
            macAddress,
            CellInfoList(cellInfo),
            // --- Device Uptime ---
            deviceUptime
        )
    }

    // Reads the maximum frequency of cpu0 (reported in kHz) and returns it in MHz, or 0 if unavailable.
    private fun getCpuMaxFrequencyMhz(): Int {
        // An empty file makes readLine return null, giving 0; non-numeric text throws
        // NumberFormatException, which is caught and also gives 0.
        return try {
            val maxFrequencyKhz = File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
                .bufferedReader()
                .use { it.readLine()?.toInt() ?: 0 }
            // Integer division truncates, so 1804800 kHz becomes 1804 MHz.
            maxFrequencyKhz / 1000
        } catch (e: Exception) {
            0
        }
    }

    // Usable window size (without system bars) on API 30+, otherwise the default display metrics.
    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= 30) {
            val windowMetrics = windowManager.currentWindowMetrics
            // Insets are taken ignoring visibility, so system-bar space is subtracted even when
            // the bars are hidden, and the reported size stays the same in immersive mode.
            val insets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val bounds: Rect = windowMetrics.bounds
            val metrics = DisplayMetrics()
            // For example, bounds of 1080×2400 with an 80 px top bar and a 48 px bottom bar give
            // 1080×2272. A new DisplayMetrics starts with zeroed fields, so density and densityDpi
            // are copied from the resources.
            metrics.widthPixels = bounds.width() - insets.left - insets.right
            metrics.heightPixels = bounds.height() - insets.top - insets.bottom
            metrics.density = context.resources.displayMetrics.density
            metrics.densityDpi = context.resources.displayMetrics.densityDpi
            return metrics
        }
        // Below API 30, the deprecated Display.getMetrics fills every field, density included, in
        // one call.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    // Formats the uptime and converts Arabic-Indic digits to ASCII digits.
    private fun getDeviceUptime(): String {
        // formatElapsedTime prints M:SS or H:MM:SS, so 3725 seconds gives "1:02:05". It formats
        // digits for the default locale, which is why an Arabic locale yields Arabic-Indic digits
        // that are then mapped back one by one.
        val uptime = DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000L)
        return uptime
            .replace('\u0660', '0')
            .replace('\u0661', '1')
            .replace('\u0662', '2')
            .replace('\u0663', '3')
            .replace('\u0664', '4')
            .replace('\u0665', '5')
            .replace('\u0666', '6')
            .replace('\u0667', '7')
            .replace('\u0668', '8')
            .replace('\u0669', '9')
    }

}

/**
 * buildMap keeps insertion order, and a later put with the same key overwrites the earlier one;
 * the cell tags added last all start with cell_ and so cannot collide. Numbers and booleans become
 * their toString form, for example 31.5 becomes "31.5" and true becomes "true".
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
    put("android_id", android_id.hashTag())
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
    // Which transform each identifier gets is fixed here: SSID, BSSID and android_id go through
    // hashTag, while serial, IMEI, SIM serial and MAC go through preview. rssi is numeric, so it
    // has no blank check.
    ssid?.takeIf { it.isNotBlank() }?.let { put("ssid", it.hashTag()) }
    bssid?.takeIf { it.isNotBlank() }?.let { put("bssid", it.hashTag()) }
    rssi?.let { put("rssi", it.toString()) }
    serial?.takeIf { it.isNotBlank() }?.let { put("serial", it.preview()) }
    imei?.takeIf { it.isNotBlank() }?.let { put("imei", it.preview()) }
    simSerialNumber?.takeIf { it.isNotBlank() }?.let { put("simSerialNumber", it.preview()) }
    wifiMacAddress?.takeIf { it.isNotBlank() }?.let { put("wifiMacAddress", it.preview()) }

    // Always-present uptime
    put("uptime", uptime)

    // Spread minimal cell fields
    cellInfo?.toMinimalTags()?.let { putAll(it) }
}

/**
 * Returns a compact tag map containing only signal-relevant fields of the first cell.
 */
internal fun CellInfoList.toMinimalTags(): Map<String, String> {
    // "First" means whatever order allCellInfo returned. With no cells the result is an empty map,
    // so asTags adds no cell tags.
    val primary = items.firstOrNull() ?: return emptyMap()
    return buildMap {
        put("cell_type", primary.type)
        primary.mcc?.takeIf { it.isNotBlank() }?.let { put("cell_mcc", it) }
        primary.mnc?.takeIf { it.isNotBlank() }?.let { put("cell_mnc", it) }
        // cell_id is hashed rather than sent as-is
        primary.cellId?.let { put("cell_id", it.toString().hashTag()) }
        // Only rsrp, rssi and level are copied. getDeviceInfo sets rsrp and rssi by name only for
        // LTE cells, so GSM and NR cells contribute at most type, codes, ID and level.
        primary.signal.rsrp?.let { put("cell_rsrp", it.toString()) }
        primary.signal.rssi?.let { put("cell_rssi", it.toString()) }
        primary.signal.level?.let { put("cell_signal_level", it.toString()) }
    }
}

/**
 * Reads the host package's own PackageInfo with no flags. Any failure, including a missing package
 * or the !! on a null applicationInfo, returns an empty map rather than partial data. The version
 * code is a Long from PackageInfoCompat, install and update times are epoch milliseconds as
 * decimal text, and debuggable is true when the FLAG_DEBUGGABLE bit is set.
 */
internal fun Context.getHostAppInfo(): Map<String, String> {
    val pm = packageManager
    val pkg = packageName
    return try {
        val pi = pm.getPackageInfo(pkg, 0)
        val ai = pi.applicationInfo!!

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
        emptyMap()
    }
}

// Int.MAX_VALUE marks an unavailable legacy MCC; others are zero-padded to three digits
internal fun legacyMccStringOrNull(value: Int): String? =
    if (value == Int.MAX_VALUE) null else value.toString().padStart(3, '0')

/**
 * Returns null for every input, so below API 28 no MNC is reported for any cell type.
 */
@Suppress("UNUSED_PARAMETER")
internal fun legacyMncStringOrNull(value: Int): String? = null

/**
 * One-line wrappers around the API 28 mccString and mncString getters, reached only from the
 * Build.VERSION_CODES.P branches below.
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

// Operator codes of a cell as strings: mccString/mncString from API 28, the legacy numeric
// fields before.
@Suppress("DEPRECATION")
internal fun mccCompat(lte: CellIdentityLte): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) lteMccString(lte) else legacyMccStringOrNull(lte.mcc)

/**
 * Applies the same SDK check as mccCompat, but below API 28 legacyMncStringOrNull always yields
 * null. The GSM and WCDMA overloads that follow repeat this pattern, and getDeviceInfo picks an
 * overload by each cellIdentity's static type.
 */
@Suppress("DEPRECATION")
internal fun mncCompat(lte: CellIdentityLte): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) lteMncString(lte) else legacyMncStringOrNull(lte.mnc)

@Suppress("DEPRECATION")
internal fun mccCompat(gsm: CellIdentityGsm): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) gsmMccString(gsm) else legacyMccStringOrNull(gsm.mcc)

@Suppress("DEPRECATION")
internal fun mncCompat(gsm: CellIdentityGsm): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) gsmMncString(gsm) else legacyMncStringOrNull(gsm.mnc)

@Suppress("DEPRECATION")
internal fun mccCompat(wcdma: CellIdentityWcdma): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) wcdmaMccString(wcdma) else legacyMccStringOrNull(wcdma.mcc)

@Suppress("DEPRECATION")
internal fun mncCompat(wcdma: CellIdentityWcdma): String? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) wcdmaMncString(wcdma) else legacyMncStringOrNull(wcdma.mnc)
