/*
 * Exception subclass that only forwards its message to the Exception constructor.
 */
package io.weldaria.terminalsdk.listeners.failures

class TerminalNotFoundException(message: String) : Exception(message)
