/*
 * Initializes EventLog before the first write at process start, logs PROCESS_START, then records
 * how earlier processes of the app ended.
 */
package com.obvoria.kwicknfc

import android.app.Application
import android.util.Log

class KwickNFCApplication : Application() {
    
    override fun onCreate() {
        super.onCreate()
        Log.d("KwickNFC", "KwickNFC Application started")
        EventLog.init(this)
        EventLog.log("PROCESS_START", "v1.3.10")
        EventLog.logPreviousExits(this)
    }
}
