/*
 * Holds one cell's type, nullable ID, optional codes that default to null, and a CellSignal
 * reading.
 */
package io.weldaria.terminalsdk.utils

data class CellInfo(
    val type: String,
    val cellId: Int?,
    val tac: Int? = null,
    val lac: Int? = null,
    val mnc: String? = null,
    val mcc: String? = null,
    val signal:CellSignal
)
