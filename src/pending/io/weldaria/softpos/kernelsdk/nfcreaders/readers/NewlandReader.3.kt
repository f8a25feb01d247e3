/*
 * Declares an NfcReader implementation holding a coroutine scope bound to its own job, plus an
 * optional card listener.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class NewlandReader : NfcReader {
    private val job: CompletableJob = Job()
    /**
     * Built on the job above, so cancelling that job cancels every coroutine launched in this
     * scope.
     */
    private val scope: CoroutineScope = CoroutineScope(job)

    /**
     * Starts as null.
     */
    private var cardListener: CardListener? = null

}
