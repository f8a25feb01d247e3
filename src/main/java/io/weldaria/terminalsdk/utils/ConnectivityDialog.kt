/*
 * Shows the results of a data-center reachability check in an alert dialog on the calling
 * activity, with one aligned line per result.
 */
package io.weldaria.terminalsdk.utils

import android.app.Activity
import android.app.AlertDialog
import io.weldaria.terminalsdk.data.dto.DataCenterStatus

internal fun Activity.showConnectivityDialog(
    results: List<DataCenterStatus>,
) {
    // An activity that is finishing or destroyed cannot host a dialog, so nothing is shown.
    if (isFinishing || isDestroyed) return

    val message = buildString {
        results.forEachIndexed { i, it ->
            if (i > 0) appendLine()
            // Names shorter than six characters are padded so the columns line up, while longer
            // names push their columns right.
            append(it.name.padEnd(6))
            append("   ")
            if (it.isReachable) {
                append("✅   ")
                // A reachable entry with no latency shows only the tick.
                append(it.latencyMs?.let { ms -> "$ms ms" } ?: "")
            } else {
                append("❌   ")
                append(it.error ?: "Unreachable")
            }
        }
    }

    AlertDialog.Builder(this)
        .setTitle("Connectivity check")
        .setMessage(message)
        .setPositiveButton("Close") { dialog, _ -> dialog.dismiss() }
        .show()
}
