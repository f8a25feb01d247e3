package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.remote.ServerSwitcher

// Resolves the current API service, sends the authorize request and returns the raw response body.
internal suspend fun authorizeApiCall(
    serverSwitcher: ServerSwitcher,
    intent: SendIntent,
): String = serverSwitcher.getApiService().authorize2Raw(intent).string()
