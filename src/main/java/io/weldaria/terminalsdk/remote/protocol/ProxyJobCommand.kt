package io.weldaria.terminalsdk.remote.protocol

/**
 * Command of a job sent by the proxy; [code] is the `command` number of the job payload (the
 * request payloads default to the same numbers).
 */
enum class ProxyJobCommand(val code: Int) {
    PURCHASE(0),
    REFUND(1),
    RECONCILE(2),
    REVERSAL(3),
    GET_TRANSACTIONS_LIST(4),
    GET_TRANSACTION(5),
    GET_RECONCILIATIONS_LIST(6),
    GET_RECONCILIATION(7),
    CANCEL(8),
    TERMINAL_INFO(9),
    LOGOUT(10);

    companion object {
        /** The command with this code, or null for an unknown code. */
        fun fromCode(code: Int): ProxyJobCommand? = entries.firstOrNull { it.code == code }
    }
}
