/*
 * Starts the PIN job with the given read parameters, suspending until its start call returns.
 */
package io.weldaria.softpos.reader.obf.healthcheck

import io.weldaria.softpos.library.PinJob
import io.weldaria.softpos.library.ReadPinParams

internal suspend fun startPinJob(job: PinJob, params: ReadPinParams) {
    job.start(params)
}
