/*
 * Runs parallelChecksCoroutine in its own scope and returns its value unchanged.
 */
package io.weldaria.softpos.data.remote

import kotlinx.coroutines.coroutineScope

suspend fun <T> values(signals: T): Any? = coroutineScope {
    parallelChecksCoroutine(signals)
}
