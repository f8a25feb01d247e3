/*
 * Renders the intents list as text, with one entry per line followed by a pagination line, or a
 * failure line, and then releases the waiting caller.
 */
package com.obvoria.kwicknfc

import io.weldaria.terminalsdk.data.dto.IntentsListResponse
import io.weldaria.terminalsdk.listeners.GetIntentsListListener
import io.weldaria.terminalsdk.listeners.failures.GetIntentsListFailure
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ServeIntentListListener(
    private val out: Ref.ObjectRef<String>,
    private val latch: CountDownLatch
) : GetIntentsListListener {
    override fun onGetIntentsListSuccess(list: IntentsListResponse) {
        // For an empty data list, joinToString gives "", so the result starts with a newline, for
        // example "\npagination=...\n".
        out.element = list.data.joinToString("\n") { it.toString() } +
                "\npagination=${list.pagination}\n"
        latch.countDown()
    }

    override fun onGetIntentsListFailure(failure: GetIntentsListFailure) {
        out.element = "failure: $failure\n"
        latch.countDown()
    }
}
