/*
 * Runs several attempts at once and keeps the first one that succeeds. healthCheck watches each
 * deferred Result in its own child coroutine and settles one shared CompletableDeferred. values
 * starts function and function2 on the IO dispatcher and passes both deferreds to a static method
 * looked up by reflection. Both functions return null instead of throwing.
 */
package io.weldaria.softpos.data.remote

import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.weldaria.softpos.b.MethodLookup
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Completes with the first successful result; fails only once every deferred has failed.
suspend fun healthCheck(values: List<Deferred<Result<Any?>>>):Any? = coroutineScope {
    // Whichever watcher finishes first settles this value, and later complete calls have no
    // effect.
    val resultDeferred = CompletableDeferred<Any?>()
    val valueOfRef = values

    values.forEach { deferred ->
        launch {
            val result = deferred.await()
            if (result.isSuccess) {
                if (!resultDeferred.isCompleted) {
                    resultDeferred.complete(result.getOrThrow())
                    // Once a success is recorded, the remaining attempts are cancelled because
                    // their results are no longer needed.
                    valueOfRef.forEach { it.cancel() }
                }
            } else {
                // The failed deferred already counts as completed, so zero means no attempt is
                // still running. For example, with two attempts that both fail, the second failure
                // sees 0 pending.
                val pending = valueOfRef.count { !it.isCompleted }
                if (pending == 0) {
                    resultDeferred.completeExceptionally(
                        result.exceptionOrNull() ?: RuntimeException("All coroutines failed")
                    )
                }
            }
        }
    }

    return@coroutineScope try {
        resultDeferred.await()
    } catch (e: Throwable) {
        // Any failure, including the error set when every attempt has failed, is reported as a
        // null result.
        return@coroutineScope null
    }
}

suspend fun values(values: Any): Any? = withContext(Dispatchers.IO) {
    coroutineScope {
        val deferreds = listOf(
            async { function(values) },
            async { function2(values) }
        )

        return@coroutineScope try {
            // The reflected method receives this continuation, so it can either return a value at
            // once or suspend and resume the continuation later.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                // The target method is resolved reflectively; a cached lookup is used when present.
                val method = (MethodLookup.cachedMethod(-1743646616) ?: MethodLookup.resolveMethod(
                    2292-KeyEvent.normalizeMetaState(0),
                    (ViewConfiguration.getDoubleTapTimeout()).shr(16).toChar(),(ViewConfiguration.getTouchSlop()).shr(8)+39,
                    216244515,
                    false,
                    "rs_9c18c120",
                    arrayOf<Class<*>>(
                        MethodLookup.resolveClass(
                            TextUtils.indexOf("",'0',0)+2293, (ViewConfiguration.getMinimumFlingVelocity()).shr(16).toChar(), (ViewConfiguration.getFadingEdgeLength()).shr(16)+39
                        ) as Class<*>, List::class.java, Continuation::class.java
                    )
                )) as Method
                try {
                    method.invoke(null, values, deferreds, continuation)
                } catch (e: Throwable) {
                    // Reflection wraps errors that the method throws, so the underlying cause is
                    // rethrown and then turned into null below.
                    throw e.cause ?: e
                }
            }
        } catch (e: Throwable) {
            return@coroutineScope null
        }
    }
}
