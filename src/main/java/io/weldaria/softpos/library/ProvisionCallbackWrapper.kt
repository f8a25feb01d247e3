/*
 * Forwards only the first result, success or failure, to the wrapped callback on the caller's
 * Handler, lowering the delegate's pending provision count once.
 */
package io.weldaria.softpos.library

import android.os.Handler

import io.weldaria.softpos.utils.WeldaRiaError

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Thread-safe wrapper ensuring ProvisionCallBack executes on caller thread only once.
 */
class ProvisionCallbackWrapper(
    private val callerHandler: Handler,
    private val delegate: ReaderCoreDelegate,
    private val provisionCallBack: ProvisionCallBack
) : ProvisionCallBack {
    /**
     * Both methods share this flag, so any call after the first is dropped.
     */
    private val once = AtomicBoolean(false)

    override fun onSuccess(deviceToken: String) {
        if (once.compareAndSet(false, true)) {
            // When post returns false the runnable never runs, so the count is lowered here
            // instead, giving one decrement either way.
            if (!callerHandler.post {
                    delegate.pendingProvisionCount.decrementAndGet()
                    provisionCallBack.onSuccess(deviceToken)
                })
                delegate.pendingProvisionCount.decrementAndGet()
        }
    }

    override fun onFailure(error: WeldaRiaError) {
        if (once.compareAndSet(false, true))
            if (!callerHandler.post {
                    delegate.pendingProvisionCount
                        .decrementAndGet()
                    provisionCallBack.onFailure(error)
                }) delegate.pendingProvisionCount.decrementAndGet()
    }
}
