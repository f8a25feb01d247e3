/*
 * Decides whether a JWT should be treated as expired: it counts as expired from one minute before
 * its exp claim, and also when that claim is missing or the token cannot be parsed, with debug
 * logging only when LoggerEnabler allows it.
 */
package io.weldaria.terminalsdk.utils

import com.auth0.android.jwt.JWT

import java.time.Instant

import timber.log.Timber

internal fun isTokenExpired(token: String): Boolean {
    try {
        val jwt = JWT(token)
        val exp = jwt.getClaim("exp").asInt()
        // Example: an exp of 1000 gives 940, so at current time 941 the token is reported expired.
        val expMinus1Min = exp?.minus(60)
        val currentTimeStamp = Instant.now().epochSecond.toInt()
        if (LoggerEnabler.enableLogs) {
            Timber.d("Token expiration check - Current Time: $currentTimeStamp, Expire Time: $expMinus1Min")
            if (expMinus1Min != null) {
                Timber.d("Will expire? ${currentTimeStamp > expMinus1Min}")
            }
        }
        return when (expMinus1Min) {
            null -> {
                if (LoggerEnabler.enableLogs) {
                    Timber.d("No expiration time found in token")
                }
                true
            }
            else -> currentTimeStamp > expMinus1Min
        }
    } catch (e: Exception) {
        if (LoggerEnabler.enableLogs) {
            Timber.e("Error checking token expiration: ${e.message}")
        }
        return true
    }
}
