/*
 * Sends the intent through the serverSwitcher's current API service and returns the raw response
 * body as text.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.SendIntent

internal suspend fun SendTransactionUseCase.safeApiCallWithStatus(
    intent: SendIntent,
): String {
    val response = serverSwitcher.getApiService()
        .sendTransaction2Raw(intent)

    return response.string()
}
