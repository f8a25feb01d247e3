package io.weldaria.terminalsdk

import android.content.Context
import io.weldaria.terminalsdk.data.dto.json
import io.weldaria.terminalsdk.data.remote.AuthenticatedInterceptor
import io.weldaria.terminalsdk.data.remote.HttpWireAttemptInterceptor
import io.weldaria.terminalsdk.data.remote.NetworkSelectionInterceptor
import io.weldaria.terminalsdk.data.remote.SentryNetworkInterceptor
import io.weldaria.terminalsdk.data.remote.Server
import io.weldaria.terminalsdk.data.remote.ServerSwitcher
import io.weldaria.terminalsdk.data.remote.SimOnlyGateInterceptor
import io.weldaria.terminalsdk.utils.NetworkConfigurationManager
import io.weldaria.weldaria.testing.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The server addresses. One setting decides them all: the system property `weldaria.baseUrl`
 * (ending in "/"). Unset, the addresses BuildConfig names are used and the reader SDK keeps its
 * own.
 */
internal object ServerUrls {

    private val base: String?
        get() = System.getProperty("weldaria.baseUrl")?.takeIf { it.isNotBlank() }

    /** POS API, server 1 (OCI_MTLS). */
    val posServer1: String get() = base?.let { "${it}mtls/pos/" } ?: BuildConfig.MTLS_POS_BASE_URL

    /** POS API, server 2 (GOOGLE). */
    val posServer2: String get() = base?.let { "${it}pos/" } ?: BuildConfig.POS_BASE_URL

    /** Transaction API, server 1 (OCI_MTLS). */
    val transactionServer1: String
        get() = base?.let { "${it}mtls/pay/" } ?: BuildConfig.MTLS_TRANSACTION_BASE_URL

    /** Transaction API, server 2 (GOOGLE). */
    val transactionServer2: String get() = base?.let { "${it}pay/" } ?: BuildConfig.TRANSACTION_BASE_URL

    val websocket: String get() = base?.let { "${it}ws/" } ?: BuildConfig.WEBSOCKET_URL

    /** Reader service for the reader SDK; null leaves the reader SDK's own address. */
    val reader: String? get() = base?.let { "${it}reader/" }

    /** Trust service for the reader SDK; null leaves the reader SDK's own address. */
    val trust: String? get() = base?.let { "${it}trust/" }
}

/**
 * Builds the Retrofit services of a [ServerSwitcher]: one client per server, each with the
 * network, breadcrumb and bearer-token interceptors, the given authenticator and a listener that
 * marks the server unreachable when a connect fails. Bodies are (de)serialized with the DTO
 * package's json.
 */
internal object ServiceClients {

    fun <T : io.weldaria.softpos.data.remote.HealthCheckServiceApi> serverSwitcher(
        context: Context,
        service: Class<T>,
        server1Url: String,
        server2Url: String,
        accessToken: () -> String?,
        refreshToken: () -> String?,
        authenticator: Authenticator,
    ): ServerSwitcher<T> = ServerSwitcher(
        create(context, service, Server.OCI_MTLS, server1Url, accessToken, refreshToken, authenticator),
        create(context, service, Server.GOOGLE, server2Url, accessToken, refreshToken, authenticator),
    )

    private fun <T> create(
        context: Context,
        service: Class<T>,
        server: Server,
        baseUrl: String,
        accessToken: () -> String?,
        refreshToken: () -> String?,
        authenticator: Authenticator,
    ): T {
        val networkConfiguration = NetworkConfigurationManager.getNetworkConfiguration()
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(SimOnlyGateInterceptor(context, networkConfiguration))
            .addInterceptor(AuthenticatedInterceptor(accessToken, refreshToken))
            .addInterceptor(SentryNetworkInterceptor())
            .addNetworkInterceptor(NetworkSelectionInterceptor(context, networkConfiguration))
            .addNetworkInterceptor(HttpWireAttemptInterceptor())
            .authenticator(authenticator)
            .eventListener(ServerSwitcher.connectFailureListener(server, baseUrl))
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(service)
    }
}
