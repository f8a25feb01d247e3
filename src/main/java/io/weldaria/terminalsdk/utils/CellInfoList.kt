/*
 * Wraps CellInfo records in one list value; data class equality compares the items.
 */
package io.weldaria.terminalsdk.utils

data class CellInfoList(
    val items:List<CellInfo>,
)
