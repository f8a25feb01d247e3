/*
 * Awaits the reader job's completion, passing 1000L, and returns whatever that call yields.
 */
package io.weldaria.softpos.reader.obf.healthcheck

import io.weldaria.softpos.library.ReaderJob

internal suspend fun healthCheckAwaitCompletion(job: ReaderJob): Any? {
    return job.awaitCompletion(1000L)
}
