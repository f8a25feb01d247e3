/*
 * Stores the delivered bytes, possibly null, before counting down the latch, so a thread awaiting
 * it reads them.
 */
package io.weldaria.softpos.library

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class linkProfile(
    private val result: AtomicReference<ByteArray?>,
    private val latch: CountDownLatch,
) : (ByteArray?) -> Unit {
    override fun invoke(data: ByteArray?) {
        result.set(data)
        latch.countDown()
    }
}
