package io.weldaria.softpos.kernelsdk.nfcreaders

/**
 * Hears what an [NfcReader] finds: a card presented or removed, reader errors, and the reader
 * stopping.
 */
interface CardListener {
    fun onCardDetected()
    fun onCardRemoved()
    fun onError(errorCode: Int)
    fun onReaderStopped(reader: NfcReader)
    fun onCardError()
    fun onSuccess(payload: Map<String, String>)
    fun onError(errorCode: Int, description: String)
}
