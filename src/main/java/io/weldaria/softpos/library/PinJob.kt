package io.weldaria.softpos.library

/**
 * The job that reads a PIN for a card read. Its start is a hidden program (resumed through
 * [PinJobContinuation], run on a [PinJobStatePin] frame) that is not in the tree: every call
 * stops here.
 */
internal class PinJob {

    internal suspend fun start(params: ReadPinParams): Result<Unit> =
        throw UnsupportedOperationException("PinJob.start: hidden body not in the tree")
}
