/*
 * Calls, on the receiver, a method found through MethodLookup whose parameters are two strings, a
 * map, a one-argument function and a continuation. It passes null for the first four and this
 * coroutine's continuation last. Whatever the call returns, including the suspension marker,
 * becomes the result of suspendCoroutineUninterceptedOrReturn, so the caller suspends only if the
 * target does.
 */
package io.weldaria.softpos.utils

import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Re-enters the owner's reflectively resolved suspend method with the current continuation
suspend fun Any.invokeOwnerSuspendMethod(): Any? {
    return suspendCoroutineUninterceptedOrReturn { continuation ->
        try {
            // resolve runs only on a cache miss for this key.
            val method = MethodLookup.findCached(-2035577902)
                ?: MethodLookup.resolve(
                    7859 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    AndroidCharacter.getMirror('0') - 48,
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 34,
                    307903129,
                    false,
                    "",
                    arrayOf<Class<*>>(
                        String::class.java,
                        String::class.java,
                        Map::class.java,
                        Function1::class.java,
                        Continuation::class.java
                    )
                )
            (method as Method).invoke(this, null, null, null, null, continuation)
        } catch (e: Throwable) {
            // Unwraps the reflection wrapper so the target's own exception reaches the coroutine.
            throw e.cause ?: e
        }
    }
}
