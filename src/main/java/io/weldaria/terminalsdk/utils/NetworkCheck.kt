/*
 * Reports whether the active network is connected or connecting.
 */
package io.weldaria.terminalsdk.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

fun isNetworkAvailable(activity: Activity): Boolean {
    val connectivityManager =
        activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @Suppress("DEPRECATION")
    val netInfo = connectivityManager?.activeNetworkInfo
    // False when the connectivity service is unavailable or no network is active.
    return netInfo != null && netInfo.isConnectedOrConnecting
}
