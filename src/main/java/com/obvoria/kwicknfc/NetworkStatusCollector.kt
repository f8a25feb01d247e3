package com.obvoria.kwicknfc

import kotlinx.coroutines.flow.FlowCollector

/**
 * Network Status Collector - handles network status changes
 */
class NetworkStatusCollector(private val service: gateService) : FlowCollector<NetworkStatus> {
    /**
     * Every status the flow emits is handed to the service, in the order the flow delivers it.
     */
    override suspend fun emit(status: NetworkStatus) {
        service.handleNetworkStatusChange(status)
    }
}
