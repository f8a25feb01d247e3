package io.weldaria.terminalsdk.data.remote

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

/**
 * Marks a Retrofit method whose request needs the bearer token. [AuthenticatedInterceptor] reads
 * it from the request's [Invocation] tag.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Authenticated

/**
 * Adds "Authorization: Bearer <token>" to requests of [Authenticated] methods. A refresh call
 * (path ending in "/refresh") carries the refresh token instead of the access token. Nothing is
 * added while the token is missing.
 */
internal class AuthenticatedInterceptor(
    private val accessToken: () -> String?,
    private val refreshToken: () -> String?,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.tag(Invocation::class.java)?.method()
        if (method?.isAnnotationPresent(Authenticated::class.java) != true) {
            return chain.proceed(request)
        }
        val token = if (request.url.encodedPath.endsWith("/refresh")) refreshToken() else accessToken()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(
            request.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        )
    }
}
