/*
 * Serializable login request carrying a required code plus optional mobile, email and device
 * token, the token being serialized under the name device_token.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginData(
  val mobile: String? = null,
  val email: String? = null,
  val code: String,
  @SerialName("device_token")  val deviceToken: String? = null,
) {
  /**
   * Shorter constructors for callers that pass fewer fields; each fills the omitted fields with
   * null.
   */
  constructor(code: String) : this(null, null, code, null)
  constructor(mobile: String?, code: String) : this(mobile, null, code, null)
  constructor(mobile: String?, email: String?, code: String) : this(mobile, email, code, null)
}
