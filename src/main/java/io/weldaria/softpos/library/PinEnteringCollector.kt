package io.weldaria.softpos.library

import android.text.TextUtils
import android.view.KeyEvent
import io.weldaria.softpos.reader.obf.reflect.MethodResolver
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

internal class PinEnteringCollector(
    private val target: Any
) : FlowCollector<PinJobState> {
    override suspend fun emit(value: PinJobState) {
        // Only the Entering state is forwarded; every other PinJobState is dropped without any
        // call.
        if (value is PinJobState.Pin.Entering) {
            val state = ReaderJobState.Pin.Entering
            // The target's suspend method is resolved reflectively and called with this coroutine's continuation.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                try {
                    // A cached method is used when present; resolving runs only when the lookup
                    // returns null.
                    val cached = MethodResolver.lookup(-898803293)
                    val method = (cached ?: MethodResolver.resolve(
                        (KeyEvent.getDeadChar(0, 0) + 60325).toChar(),
                        7348 - TextUtils.indexOf("", "", 0, 0),
                        44 - TextUtils.indexOf("", "", 0, 0),
                        -216295326,
                        false,
                        "rs_8586d56a",
                        arrayOf(ReaderJobState::class.java, Continuation::class.java)
                    )) as Method
                    // The invoke result becomes the block's result, so a suspension marker
                    // suspends this emit until the target resumes it.
                    method.invoke(target, state, continuation)
                } catch (e: Throwable) {
                    // Reflection wraps the target's exceptions, so the cause is rethrown to
                    // surface the original failure.
                    throw e.cause ?: e
                }
            }
        }
    }
}
