package io.weldaria.softpos.library

/**
 * The job that reads a card. Its body is a hidden program that is not in the tree: every call
 * stops here.
 */
internal class ReaderJob {

    suspend fun awaitCompletion(timeoutMillis: Long): Any? =
        throw UnsupportedOperationException("ReaderJob.awaitCompletion: hidden body not in the tree")
}
