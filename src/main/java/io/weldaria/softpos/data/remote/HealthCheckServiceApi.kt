/*
 * Declares a single Retrofit GET on the service base path that returns the raw response body.
 */
package io.weldaria.softpos.data.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

interface HealthCheckServiceApi {

    @GET("./")
    suspend fun healthCheck():Response<ResponseBody>

}
