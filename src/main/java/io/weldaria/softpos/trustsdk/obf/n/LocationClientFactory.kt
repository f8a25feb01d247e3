/*
 * Returns a fused location provider client for a context by delegating directly to
 * LocationServices.
 */
package io.weldaria.softpos.trustsdk.obf.n

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

internal object LocationClientFactory {

    fun getFusedLocationClient(context: Context): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(context)
    }
}
