package io.weldaria.softpos.trustsdk.managers

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide flag of the trust SDK's security checks, set through DeviceStatus.invokeAtomicSetter.
 */
object SCM {
    @JvmField
    val atomicFlag: AtomicBoolean = AtomicBoolean(false)
}
