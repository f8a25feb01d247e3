package io.weldaria.terminalsdk.data.remote

import io.weldaria.softpos.data.remote.HealthCheckServiceApi

//Server health checker
suspend fun checkServerHealth(api: HealthCheckServiceApi) = api.healthCheck()
