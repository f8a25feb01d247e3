package io.weldaria.terminalsdk.remote.protocol

// Status codes put in the `status` field of a job response, one set per command.

/** Purchase and refund results. */
enum class PurchaseStatus(val code: Int) {
    APPROVED(0),
    DECLINED(1),
    REJECTED(2),
    GENERAL(3),
}

/** Reversal results. */
enum class ReverseStatus(val code: Int) {
    FINISHED(0),
    REJECTED(1),
    GENERAL(2),
}

/** Reconcile results. */
enum class ReconcileStatus(val code: Int) {
    BALANCED(0),
    GENERAL(1),
}

/** Transactions list results. */
enum class GetTransactionListStatus(val code: Int) {
    FINISHED(0),
    GENERAL(1),
}

/** Single transaction results. */
enum class GetTransactionByIdStatus(val code: Int) {
    FINISHED(0),
    GENERAL(1),
}

/** Reconciliations list results. */
enum class GetReconciliationsListStatus(val code: Int) {
    FINISHED(0),
    GENERAL(1),
}

/** Single reconciliation results. */
enum class GetReconciliationByIdStatus(val code: Int) {
    FINISHED(0),
    BALANCED(1),
    GENERAL_FAILURE(2),
}

/** Cancel results. */
enum class CancelStatus(val code: Int) {
    TRUE(0),
    FALSE(1),
}

/** Logout results. */
enum class LogoutStatus(val code: Int) {
    GENERAL_FAILURE(1),
}
