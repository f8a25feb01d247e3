package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import android.app.Activity
import android.content.Context
import com.common.apiutil.nfc.Nfc
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TelpoReader : NfcReader {

    private val nfc: Nfc = Nfc()

    /***************************************************************************************************************************************************
     *                                                  Members                                                                                       *
     **************************************************************************************************************************************************/

    lateinit var label: String

    /** A callback interface for handling card-related events and results. **/
    private var cardListener: CardListener? = null


    lateinit var context: Context

    /** Job backing [scope], so that its coroutines can be cancelled together. **/
    private val job: CompletableJob = Job()

    /** A scope for running the reader's coroutines. **/
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    /***************************************************************************************************************************************************
     *                                                  Public API                                                                                    *
     **************************************************************************************************************************************************/

    /** Prepares the reader, then reads cards in a coroutine launched in [scope]. **/
    override fun enableReader(activity: Activity) {
        prepareReader()
        scope.launch {
            readCards()
        }
    }

    /** Override a function from the NfcReader interface **/
    override fun setCardListener(listener: CardListener?) {
        this.cardListener = listener
    }

}
