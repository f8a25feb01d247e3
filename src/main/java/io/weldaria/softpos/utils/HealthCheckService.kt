package io.weldaria.softpos.utils

import kotlinx.coroutines.coroutineScope

object HealthCheckService {

    /** Runs [block] inside its own coroutine scope and returns its result. */
    suspend fun <T> healthCheckServiceApi(block: suspend () -> T): T = coroutineScope {
        // coroutineScope returns only after every child launched by block finishes; a failure in
        // any of them cancels the rest and is rethrown here.
        block()
    }
}
