/*
 * Issues a suspend GET on the path relative to the Retrofit base URL and returns the raw body.
 */
package io.weldaria.softpos.trustsdk.common.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

interface HealthCheckServiceApi {
    @GET("./")
    suspend fun healthCheck(): Response<ResponseBody?>?
}
