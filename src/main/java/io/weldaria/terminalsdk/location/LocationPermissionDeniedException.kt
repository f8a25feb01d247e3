/*
 * A plain Exception subclass that adds nothing beyond its message.
 */
package io.weldaria.terminalsdk.location

class LocationPermissionDeniedException(message: String): Exception(message) {

}
