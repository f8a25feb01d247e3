package io.weldaria.softpos.trustsdk

/**
 * Failure reported by the trust SDK to TrustProvisionCallBack and CreateKeyCallBack.
 */
open class TrustError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
