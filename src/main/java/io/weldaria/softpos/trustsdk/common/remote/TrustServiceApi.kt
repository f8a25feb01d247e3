/*
 * Adds three suspend calls to the health-check endpoint: a GET for a nonce, and two JSON POSTs, to
 * keys and to provision, that send a caller-built string body and return the reply as a string.
 */
package io.weldaria.softpos.trustsdk.common.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface TrustServiceApi : HealthCheckServiceApi {
    @GET("nonce")
    suspend fun getNonce(): Response<String?>?

    @POST("keys")
    @Headers("Content-Type: application/json")
    suspend fun generateKeys(@Body attestationBody: String?): Response<String?>?

    @POST("provision")
    @Headers("Content-Type: application/json")
    suspend fun provisionDevice(@Body attestationBody: String?): Response<String?>?
}
