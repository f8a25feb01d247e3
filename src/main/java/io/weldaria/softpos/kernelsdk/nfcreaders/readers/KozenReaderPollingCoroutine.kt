@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The polling coroutine that [KozenReader]'s start program launches (`KozenReader$enableReader$1`):
 * it opens the Kozen contactless reader and, while the reader is polling, looks for a card; a card
 * found ends the polling and is reported to the reader's listener. It reaches the reader's private
 * state through the reader's static bridges (getCardManager, isPolling, setPolling,
 * getCardListener), as the compiled lambda did.
 */
internal class KozenReaderPollingCoroutine(
    private val reader: KozenReader,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        KozenReaderPollingCoroutine(reader, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as KozenReaderPollingCoroutine).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val piccReader = KozenReader.getCardManager(reader)?.piccCardReader ?: return Unit
        val opened = piccReader.open()
        if (opened == 0 || opened == 1) {
            while (KozenReader.isPolling(reader)) {
                val detection = piccReader.detect()
                if (detection == -1) break
                if (detection == 0) {
                    KozenReader.setPolling(reader, false)
                    KozenReader.getCardListener(reader)?.onCardDetected()
                }
            }
        }
        return Unit
    }
}

internal typealias `KozenReader$enableReader$1` = KozenReaderPollingCoroutine
