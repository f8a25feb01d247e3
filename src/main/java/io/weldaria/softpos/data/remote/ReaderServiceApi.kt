/*
 * Declares Retrofit calls that POST a JSON string body to the link, jwt and test-translate paths
 * and return the raw string reply, and it also inherits the health check GET.
 */
package io.weldaria.softpos.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ReaderServiceApi: HealthCheckServiceApi {

    @Headers("Content-Type: application/json")
    @POST("link")
    suspend fun linkProfile(@Body linkingEncryptedReqDto:String):Response<String>


    @Headers("Content-Type: application/json")
    @POST("jwt")
    suspend fun requestJwt(@Body jwt:String):Response<String>

    /**
     * Unlike the other two calls, this one declares a nullable Response, so callers must handle a
     * null result.
     */
    @Headers("Content-Type: application/json")
    @POST("test-translate")
    suspend fun translate(@Body readerEnvelope: String): Response<String>?
}
