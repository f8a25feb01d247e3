package io.weldaria.softpos.library

import io.weldaria.softpos.trustsdk.TrustSDK

import java.util.concurrent.atomic.AtomicInteger

/**
 * State that ReaderCore's jobs share: the trust SDK that creates the device keys, the alias of the
 * link-device key, and how many provisioning callbacks are still to be delivered.
 */
class ReaderCoreDelegate internal constructor(
    internal val linkDeviceKeyAlias: String
) {
    internal val trustSdk: TrustSDK
        get() = TrustSDK

    internal val pendingProvisionCount = AtomicInteger(0)
}
