/*
 * Starts gateService as a foreground service whenever this receiver fires, after initialising
 * EventLog so the start is recorded.
 */
package com.obvoria.kwicknfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class startBoot : BroadcastReceiver() {
    var TAG: String = "xxx"

    override fun onReceive(context: Context, intent: Intent) {
        EventLog.init(context)
        // A missing action is recorded as an empty string.
        EventLog.log("AUTOSTART", intent.getAction() ?: "")
        context.startForegroundService(Intent(context, gateService::class.java))
        Log.d(TAG, "onReceive: boot service started on boot")
    }

}
