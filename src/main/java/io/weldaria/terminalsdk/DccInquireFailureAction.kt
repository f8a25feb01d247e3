package io.weldaria.terminalsdk

/**
 * What a failed DCC inquiry leads to (see DccFlowPolicy.failureAction): continue in the local
 * currency, or fail the transaction.
 */
internal enum class DccInquireFailureAction {
    FALLBACK_TO_LOCAL_CURRENCY,
    FAIL_TRANSACTION,
}
