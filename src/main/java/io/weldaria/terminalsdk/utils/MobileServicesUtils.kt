package io.weldaria.terminalsdk.utils

import android.content.Context
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MobileServicesUtils {
    private val _mobileServiceMissing = MutableStateFlow(false)
    val mobileServiceMissing: StateFlow<Boolean> = _mobileServiceMissing.asStateFlow()

    suspend operator fun invoke(context: Context) {
        context.firstMobileServiceAppeared({
        }, {
            // Only this branch writes the flag, and only to true. Nothing here resets it, so once
            // set it stays true.
            _mobileServiceMissing.value = true
        })
    }

    /**
     * Calls either google or other depending on which kind of mobile service is present
     */
    fun Context.firstMobileServiceAppeared(
        google: () -> Unit,
        others: () -> Unit
    ) {
        // Any result other than SUCCESS, such as outdated or disabled Play services, is treated as
        // a non-Google device.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            google()
            return
        }
        others()
    }


    /**
     * Returns true if Google Play services are available
     */
    fun Context.isGmsAvailable(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        return availability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    }

    /**
     * Returns the mobile service provider available currently
     */
    fun Context.getMobileService(): MobileServices {
        if (isGmsAvailable()) {
            return MobileServices.GMS
        }
        return MobileServices.Other
    }


    /**
     * Returns true if this context was installed by a Google Play Store application
     */
    fun Context.isInstalledFromGooglePlayStore(): Boolean {
        return try {
            when {
                // The installer query changed at API 30 (R), so older devices need the deprecated
                // call.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
                    @Suppress("DEPRECATION")
                    packageManager.getInstallerPackageName(packageName) == "com.android.vending"
                }

                else -> {
                    packageManager.getInstallSourceInfo(packageName).installingPackageName == "com.android.vending"
                }
            }
        } catch (_: Throwable) {
            // Any failure, such as an unknown package name, reads as not installed from the Play
            // Store.
            false
        }
    }
}
