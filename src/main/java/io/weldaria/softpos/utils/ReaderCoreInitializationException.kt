/*
 * A Throwable that only wraps a cause and takes its message from that cause.
 */
package io.weldaria.softpos.utils

class ReaderCoreInitializationException(cause : Throwable) : Throwable(cause)
