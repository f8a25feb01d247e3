/*
 * Stores, per string key, a pair of callbacks, one taking an Activity and one taking an Int and a
 * Bundle; registering a key again replaces its pair.
 */
package io.weldaria.softpos.reader_ui.utils

import android.app.Activity
import android.os.Bundle

object CallbackRegistry {
    private val callbacks = mutableMapOf<String, Pair<(Activity) -> Unit, (Int, Bundle?) -> Unit>>()

    fun register(key: String, onCreate: (Activity) -> Unit, onFinish: (Int, Bundle?) -> Unit) {
        callbacks[key] = Pair(onCreate, onFinish)
    }

    fun get(key: String): Pair<(Activity) -> Unit, (Int, Bundle?) -> Unit>? {
        return callbacks[key]
    }

    fun clear(key: String) {
        callbacks.remove(key)
    }
}
