package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.ProxyRoomResponse
import io.weldaria.terminalsdk.listeners.failures.CreateProxyRoomFailure

/**
 * Reports a proxy room creation: ProxyRoomResponse on success, CreateProxyRoomFailure otherwise.
 */
interface CreateProxyRoomListener : WeldariaExceptionCallback {
    fun onCreateProxyRoomSuccess(proxyRoomResponse: ProxyRoomResponse)
    fun onCreateProxyRoomFailure(createProxyRoomFailure: CreateProxyRoomFailure)
}
