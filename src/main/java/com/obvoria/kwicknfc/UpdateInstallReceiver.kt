/*
 * Handles PackageInstaller status broadcasts for an update install. Pending user action launches
 * the confirmation screen carried in the intent, and success is only logged. Any other status is
 * logged and shown as a long toast, using the message or the status number when the message is
 * blank.
 */
package com.obvoria.kwicknfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.widget.Toast

class UpdateInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        EventLog.init(context)
        // A missing status extra defaults to STATUS_FAILURE, so it takes the failure branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                EventLog.log("UPDATE_CONFIRM", "asking user to confirm")
                @Suppress("DEPRECATION")
                val confirm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                else intent.getParcelableExtra(Intent.EXTRA_INTENT)
                // A receiver context has no activity task, so starting the screen needs
                // FLAG_ACTIVITY_NEW_TASK.
                confirm?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try { if (confirm != null) context.startActivity(confirm) }
                catch (e: Exception) { EventLog.log("UPDATE_FAIL", "could not open confirm screen ${EventLog.safe(e)}") }
            }
            PackageInstaller.STATUS_SUCCESS -> EventLog.log("UPDATE_SUCCESS", msg)
            else -> {
                EventLog.log("UPDATE_FAIL", "status=$status $msg")
                Toast.makeText(context, "Update not installed: ${msg.ifBlank { "status $status" }}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
