package io.weldaria.softpos.library

import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import java.lang.reflect.Method
import kotlinx.coroutines.flow.SharedFlow

/**
 * Coroutine body that collects the card scheme flow resolved from [payload]
 * and forwards every value through a [SchemeForwarder]. It never completes
 * normally, as a [SharedFlow] collection does not end.
 */
class SchemeCollectionJob(private val payload: Any?) {
    /**
     * This suspends until the collecting coroutine is cancelled, and the cancellation then
     * surfaces from collect.
     */
    suspend operator fun invoke() {
        // Reflective lookup of the scheme flow; invocation failures are rethrown as their cause.
        val flow = try {
            val method = (MethodResolver.cached(-1320723119) ?: MethodResolver.resolveMethod(
                    (View.MeasureSpec.getMode(0) + 53402).toChar(),
                    11945 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    55 - TextUtils.indexOf("", '0', 0, 0),
                    -2010014576,
                    false,
                    "rs_adb7faf2",
                    arrayOf<Class<*>>())) as Method
            // payload is the receiver of a call with no arguments. Only the SharedFlow type is
            // checked here, so a wrong element type fails later, in SchemeForwarder.emit.
            @Suppress("UNCHECKED_CAST")
            method.invoke(payload) as SharedFlow<PaymentCardScheme?>
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        flow.collect(SchemeForwarder(payload))
    }
}
