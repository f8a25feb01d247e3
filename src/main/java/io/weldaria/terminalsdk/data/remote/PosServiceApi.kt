package io.weldaria.terminalsdk.data.remote

import io.weldaria.softpos.data.remote.HealthCheckServiceApi
import io.weldaria.terminalsdk.data.dto.AuthResponse
import io.weldaria.terminalsdk.data.dto.DeviceToken
import io.weldaria.terminalsdk.data.dto.EmailLogin
import io.weldaria.terminalsdk.data.dto.JWTLoginData
import io.weldaria.terminalsdk.data.dto.LoginData
import io.weldaria.terminalsdk.data.dto.MobileLogin
import io.weldaria.terminalsdk.data.dto.OtpResponse
import io.weldaria.terminalsdk.data.dto.ReaderAuth
import io.weldaria.terminalsdk.data.dto.RefreshPosToken
import io.weldaria.terminalsdk.data.dto.TerminalResponse
import io.weldaria.terminalsdk.data.dto.TerminalsResponse
import io.weldaria.terminalsdk.data.dto.TrackerLogs
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the POS (user) endpoints: login by OTP or JWT, the user's terminals,
 * connecting a terminal and log upload. Like TransactionServiceApi, each suspend method returns
 * the decoded body and throws HttpException on a non-2xx status; paths are relative to the base
 * URL the Retrofit instance is built with.
 */
interface PosServiceApi : HealthCheckServiceApi {

    @POST("users/v1/login/email/otp")
    suspend fun emailSendOTP(@Body emailLogin: EmailLogin): OtpResponse

    @POST("users/v1/login/mobile/otp")
    suspend fun mobileSendOTP(@Body mobileLogin: MobileLogin): OtpResponse

    @POST("users/v1/login/email/verify")
    suspend fun verifyEmailLogin(@Body loginData: LoginData): AuthResponse

    @POST("users/v1/login/mobile/verify")
    suspend fun verifyMobileLogin(@Body loginData: LoginData): AuthResponse

    /**
     * Logs a terminal in directly with a terminal JWT; the reply carries the terminal credentials
     * and reader token, like connect.
     */
    @POST("users/v1/login/jwt")
    suspend fun loginJWT(@Body jwtLoginData: JWTLoginData): ReaderAuth

    /**
     * A null filter is left out of the query.
     */
    @Authenticated
    @GET("users/v1/terminals")
    suspend fun getTerminals(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("filter") filter: String? = null,
    ): TerminalsResponse

    @Authenticated
    @GET("users/v1/terminals/{tid}")
    suspend fun getTerminalByTid(@Path("tid") tid: String): TerminalResponse

    /**
     * Exchanges the provisioned reader's device token for the terminal's credentials.
     */
    @Authenticated
    @POST("users/v1/terminals/{tid}/connect")
    suspend fun connect(
        @Path("tid") tid: String,
        @Body deviceToken: DeviceToken,
    ): ReaderAuth

    @Authenticated
    @POST("users/v1/logs")
    suspend fun postLogs(@Body trackerLogs: TrackerLogs)

    /**
     * Sent with the refresh token as bearer (see AuthenticatedInterceptor). The path is the one
     * PosRefreshTokenAuthenticator recognizes as the refresh call, so a 401 here is not refreshed
     * again.
     */
    @Authenticated
    @POST("terminals/v1/refresh")
    suspend fun refreshPosToken(): RefreshPosToken
}
