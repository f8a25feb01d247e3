package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.TransactionServiceApi

// Resolves the current API service, sends the authorize request and returns the raw response body.
internal suspend fun authorizeApiCall(
    serverSwitcher: ServerSwitcher<TransactionServiceApi>,
    intent: SendIntent,
): String = serverSwitcher.getApiService().authorize2Raw(intent).string()
