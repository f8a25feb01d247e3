/*
 * Starts two checks at the same time in child coroutines and hands both, with the input and the
 * current continuation, to a method looked up at runtime, which produces the final value.
 * healthCheck gets a HealthCheckServiceApi through another looked-up method, calls its health
 * check, and on success reads a static field looked up the same way. healthCheck reports every
 * failure as a failed Result, while parallelChecksCoroutine returns null when the looked-up call
 * throws.
 */
package io.weldaria.softpos.data.remote

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import io.weldaria.softpos.reader.obf.runtime.MethodResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun <T> parallelChecksCoroutine(signals: T): Any? = coroutineScope {
    // Both async tasks start as soon as they are created. The list order, health check first and
    // then values, is the List argument that the looked-up method receives after signals.
    val checks = listOf(
        async {
            healthCheck(signals)
        },
        async {
            values(signals)
        },
    )
    // Any throwable from the lookup, from the invocation or from the resumed result lands in the
    // outer catch.
    try {
        // The suspend target is resolved reflectively, so the current continuation is handed over by hand
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            try {
                ((MethodResolver.getCachedMember(-921563546) ?: MethodResolver.resolveMember(
                    ((ViewConfiguration.getWindowTouchSlop() shr 8) + 15783).toChar(),
                    10202 - TextUtils.indexOf("", '0', 0),
                    43 - (KeyEvent.getMaxKeyCode() shr 16),
                    -261828697,
                    false,
                    "rs_adb7faf2",
                    arrayOf<Class<*>>(
                        MethodResolver.resolveClass(
                            (15783 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            10203 - (ViewConfiguration.getEdgeSlop() shr 16),
                            43 - Color.alpha(0)
                        ) as Class<*>,
                        List::class.java,
                        Continuation::class.java
                    )
                )) as Method).invoke(null, signals, checks, continuation)
            } catch (e: Throwable) {
                // Unwrap the exception raised by the reflective call
                throw e.cause ?: e
            }
        }
    } catch (e: Throwable) {
        // Callers get null for every failure here, so an error and a plain null result look the
        // same from outside.
        null
    }
}

private suspend fun <T> CoroutineScope.healthCheck(signals: T): Result<Any?> {
    // runCatching wraps the whole body, so lookup errors, unwrapped causes and an unsuccessful
    // response all come back as Result.failure rather than propagating.
    return runCatching {
        // The looked-up method takes signals and must return a HealthCheckServiceApi. Any other
        // return type fails the cast and becomes a failure.
        val api = try {
            ((MethodResolver.getCachedMember(1125950897) ?: MethodResolver.resolveMember(
                (AndroidCharacter.getMirror('0').code + 15735).toChar(),
                10203 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                TextUtils.indexOf("", "", 0) + 43,
                2053792880,
                false,
                "rs_adb7faf2",
                arrayOf<Class<*>>(
                    MethodResolver.resolveClass(
                        (15782 - MotionEvent.axisFromString("")).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 10203,
                        43 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                )
            )) as Method).invoke(null, signals) as HealthCheckServiceApi
        } catch (e: Throwable) {
            // Unwrap the exception raised by the reflective call
            throw e.cause ?: e
        }
        // Only a successful response leads to the static field read, and that field's value
        // becomes the success value.
        api.healthCheck().let { response ->
            if (response.isSuccessful) {
                ((MethodResolver.getCachedMember(147224933) ?: MethodResolver.resolveMember(
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    10164 - KeyEvent.getDeadChar(0, 0),
                    TextUtils.indexOf("", "", 0, 0) + 39,
                    833665188,
                    false,
                    "rs_b863c2f0",
                    null
                )) as Field).get(null)
            } else {
                // This exception becomes the failed Result's cause.
                throw RuntimeException("Unsuccessful health check")
            }
        }
    }
}
