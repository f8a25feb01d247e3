package io.weldaria.softpos.library

/**
 * One choice of a [TransactionUiActionRequest]; the answer to the reader is its [index].
 */
data class TransactionUiActionOption(
    val index: Int,
    val title: String,
    val subTitle: String,
    val enabled: Boolean
)
