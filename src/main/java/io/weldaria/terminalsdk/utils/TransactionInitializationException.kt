/*
 * Wraps a failure during transaction initialization as a WeldariaException. The detail is the
 * cause's message, or a fallback when that message is null.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.NiceErrors

internal data class TransactionInitializationException(val throwable: Throwable) : WeldariaException(
    detail = throwable.message ?: "Something went wrong",
    messageError = NiceErrors.TRANSACTION_INITIALIZATION_FAILED.messageError
)
