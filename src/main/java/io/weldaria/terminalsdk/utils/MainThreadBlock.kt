package io.weldaria.terminalsdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs [block] on the main thread.
 * If already on the main thread, or if there is no main looper, it runs right away;
 * otherwise it is posted to the main looper.
 */
fun runOnMainThread(block: () -> Unit) {
    val looper = Looper.getMainLooper()
    // Without a main looper, run inline
    if (looper != null && Looper.myLooper() != looper) {
        Handler(looper).post {
            block()
        }
    } else {
        block()
    }
}
