/*
 * Extension helpers that report whether fine-location permission is held or can no longer be
 * prompted for, and that turn a platform Location into the SDK's Location DTO with longitude,
 * latitude and a mocked flag.
 */
package io.weldaria.terminalsdk.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.weldaria.terminalsdk.data.dto.Location

internal fun Context.isLocationPermissionGranted(): Boolean {

    val locationPermissionStat = ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    if(locationPermissionStat == PackageManager.PERMISSION_GRANTED){
        return true
    }

    return false
}

internal fun Activity.isLocationPermissionPermanentlyDenied(): Boolean{

    // shouldShowRequestPermissionRationale is also false before any request has been made, so a
    // true result here means permanent denial only after a refusal.
    return !ActivityCompat.shouldShowRequestPermissionRationale(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
}


internal fun android.location.Location.toWeldaRiaLocation(): io.weldaria.terminalsdk.data.dto.Location{

    return io.weldaria.terminalsdk.data.dto.Location(
        longitude = longitude,
        latitude = latitude,
        mocked = isMock(this)
    )

}

internal fun isMock(location: android.location.Location): Boolean{
    // isMock exists only from API 31 (S), so older releases read isFromMockProvider instead.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        location.isFromMockProvider
    } else {
        location.isMock
    }
}
