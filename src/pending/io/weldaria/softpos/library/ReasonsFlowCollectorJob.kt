/*
 * Collects the reasons SharedFlow obtained from the wrapped source and forwards its values to a
 * ReasonsFlowCollector built around the same source. collectReasons returns Nothing because
 * collecting a SharedFlow never completes normally. It ends only through cancellation or an
 * exception.
 */
package io.weldaria.softpos.library

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import io.weldaria.softpos.reader.obf.resolver.MethodResolver

import java.lang.reflect.Method

import kotlinx.coroutines.flow.SharedFlow

public class ReasonsFlowCollectorJob(
    private val flowSource: Any?
) {

    public suspend fun collectReasons(): Nothing {
        // The !! throws NullPointerException when the resolved method returns null instead of a
        // flow.
        flowSource.reasons()!!.collect(ReasonsFlowCollector(flowSource))
    }

    // Obtains the reasons flow from the receiver through a reflectively resolved no-argument method.
    private fun Any?.reasons(): SharedFlow<Any?>? {
        try {
            val method = MethodResolver.getCached(-1237012141)
                ?: MethodResolver.resolveMethod(
                    (6176 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                    View.MeasureSpec.getMode(0) + 11775,
                    42 - MotionEvent.axisFromString(""),
                    -1892519790,
                    false,
                    "",
                    arrayOf<Class<*>>()
                )
            @Suppress("UNCHECKED_CAST")
            return (method as Method).invoke(this) as SharedFlow<Any?>?
        } catch (e: Throwable) {
            // Rethrows the invoked method's own exception rather than the reflection wrapper.
            throw e.cause ?: e
        }
    }
}
