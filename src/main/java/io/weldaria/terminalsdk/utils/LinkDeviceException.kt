/*
 * Plain Exception subclass whose message goes unchanged to the Exception constructor.
 */
package io.weldaria.terminalsdk.utils

@ExcludeFromCoverageReport
internal class LinkDeviceException(override val message:String): Exception(message)
