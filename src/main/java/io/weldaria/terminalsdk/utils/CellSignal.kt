package io.weldaria.terminalsdk.utils

/**
 * Every field is nullable and defaults to null, so one type can hold readings from different radio
 * technologies, each setting only its own fields.
 */
data class CellSignal(
    val rsrp: Int? = null,       // LTE/5G reference signal received power
    val rsrq: Int? = null,       // LTE/5G reference signal received quality
    val rssi: Int? = null,       // Received signal strength
    val ssRsrp: Int? = null,     // 5G SS-RSRP
    val ssRsrq: Int? = null,     // 5G SS-RSRQ
    val ssSinr: Int? = null,     // 5G SS-SINR
    val dbm: Int? = null,        // Cell signal strength in dBm
    val ecno: Int? = null,       // 3G Ec/No value
    val rscp: Int? = null,       // 3G Received Signal Code Power
    val level: Int? = null,      // Signal level
    val asuLevel: Int? = null,   // ASU level
    val ber: Int? = null         // Bit error rate
)
