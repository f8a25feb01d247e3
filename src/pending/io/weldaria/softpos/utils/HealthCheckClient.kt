/*
 * Bridges a suspend call to a method found at runtime: the current continuation is captured
 * without interception, the method comes from MethodResolver's cache or a lookup, and it is
 * invoked on the receiver with four nulls and the continuation last. Its return value, a result or
 * the suspension marker, becomes this function's result.
 */
package io.weldaria.softpos.utils

import android.graphics.Color
import android.view.ViewConfiguration

import io.weldaria.softpos.reader.obf.core.MethodResolver

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Calls the health check of this client through a reflectively resolved method,
 * passing only the current continuation; wrapped failures are unwrapped to their cause.
 */
internal suspend fun <T> HealthCheckClient.healthCheck(): T? =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        try {
            // The five parameter types must match the five invoke arguments in order, with
            // Continuation last as a suspend function's trailing parameter.
            val method = MethodResolver.cachedMethod(1998984686) ?: MethodResolver.lookupMethod(
                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                14820 - Color.argb(0, 0, 0, 0),
                42 - (ViewConfiguration.getEdgeSlop() shr 16),
                1313920047,
                false,
                "rs_f299a00e",
                arrayOf(
                    String::class.java,
                    String::class.java,
                    Map::class.java,
                    Function1::class.java,
                    Continuation::class.java
                )
            )
            (method as Method).invoke(this, null, null, null, null, continuation)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the cause is rethrown to surface the target's own exception; exceptions without a
            // cause propagate unchanged.
            e.cause?.let { throw it }
            throw e
        }
    }
