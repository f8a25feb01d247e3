/*
 * Wraps a CancellationException as a WeldariaException, using its message or
 * "CancellationException" plus the coroutine-cancel error text.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.NiceErrors
import java.util.concurrent.CancellationException

data class CoroutineCancelException(val exception: CancellationException) :
    WeldariaException(exception.message ?: "CancellationException", NiceErrors.COROUTINE_CANCEL_ERROR.messageError, null)
