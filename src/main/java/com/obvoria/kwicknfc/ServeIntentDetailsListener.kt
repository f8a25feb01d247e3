/*
 * Fetches one intent's details as text for a caller blocked on the latch. Success and failure both
 * set out before counting down, so the waiter always finds a string.
 */
package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.data.dto.IntentDetails
import io.weldaria.terminalsdk.listeners.GetIntentListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ServeIntentDetailsListener(
    private val out: Ref.ObjectRef<String>,
    private val intentId: String,
    private val id: String,
    private val latch: CountDownLatch
) : GetIntentListener {
    override fun onGetIntentSuccess(intent: IntentDetails) {
        // Records both the intentId that was looked up and the id the caller asked with.
        out.element = "intent=$intentId (asked $id)\n$intent\n"
        latch.countDown()
    }

    override fun onGetIntentFailure(failure: GetIntentFailure) {
        out.element = "failure for $intentId: $failure\n"
        latch.countDown()
    }
}
