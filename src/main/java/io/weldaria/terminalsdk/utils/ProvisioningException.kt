/*
 * Plain exception whose message is exposed as a non-null overridden property.
 */
package io.weldaria.terminalsdk.utils

class ProvisioningException(override val message: String) : Exception(message)
