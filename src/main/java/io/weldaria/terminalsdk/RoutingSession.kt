/*
 * Holds a card-reader payment session (envelope, intent id, PIN status, optional location) and
 * reports whether it is older than an allowed age, measured from its creation time.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.ReaderEnvelope
import io.weldaria.terminalsdk.data.dto.Location
import java.time.Duration
import java.time.Instant

data class RoutingSession(
    val envelope: ReaderEnvelope,
    val intentId: String,
    val pinCaptured: Boolean,
    val location: Location? = null,
    val createdAt: Instant = Instant.now()
) {

    // Reader-core envelope attached to this session
    internal var readerCoreEnvelope: io.weldaria.softpos.library.ReaderEnvelope? = null

    /**
     * Java callers also get a no-argument overload that uses the three-minute default.
     */
    @JvmOverloads
    fun isExpired(maxAge: Duration = Duration.ofMinutes(3)): Boolean {
        // The comparison is strictly greater, so a session exactly three minutes old is not yet
        // expired; a createdAt set in the future gives a negative age, which never counts as
        // expired.
        return Duration.between(createdAt, Instant.now()) > maxAge
    }
}
