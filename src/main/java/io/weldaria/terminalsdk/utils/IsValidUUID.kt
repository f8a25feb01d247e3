package io.weldaria.terminalsdk.utils

import java.util.UUID

/**
 * Checks whether the given string is a valid UUID.
 *
 * @param uuid The UUID string to validate.
 * @return true if the string parses as a UUID, false otherwise.
 */
@ExcludeFromCoverageReport
internal fun validateUuid(uuid: String): Boolean {
    // Only IllegalArgumentException maps to false; any other exception from parsing reaches the
    // caller.
    return try {
        // Attempt to parse the UUID
        UUID.fromString(uuid)
        true
    } catch (e: IllegalArgumentException) {
        // Not a valid UUID format
        false
    }
}
