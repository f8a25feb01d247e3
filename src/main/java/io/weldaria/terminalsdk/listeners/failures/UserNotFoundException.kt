/*
 * Plain Exception subclass that adds nothing beyond the message it is given.
 */
package io.weldaria.terminalsdk.listeners.failures

class UserNotFoundException(message: String) : Exception(message)
