/*
 * CardListener is a callback interface for card events in which only onError has to be
 * implemented; the other callbacks do nothing by default, except onCardLost, which reports error
 * code 2.
 */
package io.weldaria.softpos.kernelsdk.nfc

interface CardListener {
    fun onCardDetected() {}
    /**
     * An override here replaces the default onError(2) report.
     */
    fun onCardLost() {
        onError(2)
    }
    fun onCardData(data: String) {}
    fun onCardInfo(info: String) {}
    fun onError(errorCode: Int)
}
