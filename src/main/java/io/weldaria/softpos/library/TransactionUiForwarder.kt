/*
 * Passes each transaction UI message, unchanged, to a ReaderJobCallBack obtained on every emission
 * by invoking a reflectively resolved static method with payload. When that method returns null,
 * the message is dropped.
 */
package io.weldaria.softpos.library

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import java.lang.reflect.Method
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that forwards transaction UI messages to the [ReaderJobCallBack]
 * resolved for [payload].
 */
internal class TransactionUiForwarder(private val payload: Any?) : FlowCollector<TransactionUiMessage> {
    override suspend fun emit(value: TransactionUiMessage) {
        // Reflective lookup of the callback; invocation failures are rethrown as their cause.
        val callBack = try {
            // This uses the same cache key, id and name arguments as SchemeForwarder, and
            // resolveMethod is reached only when the cache returns null.
            val method = (MethodResolver.cached(-256275121) ?: MethodResolver.resolveMethod(
                    (53401 - TextUtils.lastIndexOf("", '0')).toChar(),
                    11945 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    KeyEvent.getModifierMetaStateMask().toByte() + 57,
                    -909161330,
                    false,
                    "rs_c57e1457",
                    arrayOf(MethodResolver.resolveClass(
                            (53402 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            TextUtils.indexOf("", '0') + 11946,
                            Color.alpha(0) + 56) as Class<*>))) as Method
            // The method is invoked statically with payload as its sole argument, and its result
            // may be null.
            method.invoke(null, payload) as ReaderJobCallBack?
        } catch (e: Throwable) {
            // Unwrapping the cause lets callers see the real failure rather than the reflection
            // wrapper.
            throw e.cause ?: e
        }
        callBack?.onTransactionUiMessage(value)
    }
}
