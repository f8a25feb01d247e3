/*
 * Declares a simulated card that reports its type and id and answers command, request, record-read
 * and data-read calls with byte arrays.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards

interface IMockCard {
    fun getCardType(): String
    fun getCardId(): String?
    fun processResponse(response: ByteArray?): ByteArray
    fun sendRequest(cla: Byte, ins: Byte, data: ByteArray?): ByteArray
    fun sendCommand(cla: Byte, ins: Byte, data: ByteArray?): ByteArray
    fun readRecord(sfi: Byte, recordNumber: Byte, data: ByteArray?): ByteArray
    fun readData(): ByteArray?
}
