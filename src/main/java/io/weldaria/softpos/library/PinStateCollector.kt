/*
 * Passes each value a flow emits on to a pin job callback. emit casts the value to PinJobState and
 * gets a PinJobCallBack for the stored target by invoking a static method. That method comes from
 * MethodResolver's cache or is resolved on a miss. emit then hands the state to onPinStateChanged,
 * and a null callback means the state is dropped silently.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import io.weldaria.softpos.reader.obf.resolver.MethodResolver

import java.lang.reflect.Method

import kotlinx.coroutines.flow.FlowCollector

internal class PinStateCollector<T>(
    private val callbackTarget: Any?
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast throws ClassCastException for any emitted value that is not a PinJobState.
        val state = value as PinJobState
        // Looks up the pin job callback for the target through a reflectively resolved static method.
        val callBack = try {
            val method = MethodResolver.getCached(-2099029072)
                ?: MethodResolver.resolveMethod(
                    (6176 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                    (ViewConfiguration.getTouchSlop() shr 8) + 11775,
                    43 - View.MeasureSpec.getMode(0),
                    -1147823503,
                    false,
                    "",
                    arrayOf(
                        MethodResolver.resolveClass(
                            ((android.os.Process.myPid() shr 22) + 6176).toChar(),
                            Color.alpha(0) + 11775,
                            43 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                    )
                )
            (method as Method).invoke(null, callbackTarget) as PinJobCallBack?
        } catch (e: Throwable) {
            // Reflection wraps exceptions from the invoked method in InvocationTargetException.
            // Rethrowing the cause surfaces the original exception to whoever collects the flow,
            // and a throwable without a cause is rethrown as is.
            throw e.cause ?: e
        }
        callBack?.onPinStateChanged(state)
    }
}
